package core;

import activity.UrunApp;

import http.BaseHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture (a user's avatar) into the app's own storage. Call on a worker thread.
 */
public class SaveImg {

	/** Returns the saved file's path; the name is the url's hash. */
	public String downImg(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(BaseHttp.HttpTimeOut);
		conn.setReadTimeout(BaseHttp.HttpTimeOut);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + ": " + url);
		}
		File dir = new File(UrunApp.mContext.getFilesDir(), "img");
		dir.mkdirs();
		// The same url always maps to the same name, so a new download replaces the old file.
		File file = new File(dir, Integer.toHexString(url.hashCode()));
		// Written to a per-thread temporary name and renamed only once complete. Two threads
		// fetching one url don't share a file, and readers never see half a picture.
		File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId());
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		// A failed rename throws, and the path is not returned.
		if (!tmp.renameTo(file)) {
			throw new IOException("cannot save " + file);
		}
		return file.getPath();
	}
}
