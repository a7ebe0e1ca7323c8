// The phone's network stand-in: https calls to the WeChat and Weibo web APIs go to the loopback
// Server; any other https host is refused, so no outside address is ever called. http is untouched.
package stubs;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Network {
	/** The target port lives in a system property: a factory installed from another class loader reads it too. */
	static final String PORT = "stubs.network.port";
	static final String[] HOSTS = { "api.weixin.qq.com", "api.weibo.com" };
	static boolean installed;

	/** Routes the https hosts to this server from now on (the factory is installed once per JVM). */
	public static synchronized void route(Server server) {
		System.setProperty(PORT, String.valueOf(server.port()));
		if (installed)
			return;
		installed = true;
		try {
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
		} catch (Error e) {
			// already installed by this class from another class loader: it reads the same property
		}
	}

	static class Handler extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			String port = System.getProperty(PORT);
			for (String h : HOSTS)
				if (h.equalsIgnoreCase(u.getHost()) && port != null)
					return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection();
			// Unlike a real network, any other https host fails here with an IOException.
			throw new IOException("no route to " + u.getHost());
		}

		@Override
		protected int getDefaultPort() {
			return 443;
		}
	}
}
