/*
 * Builds the users/show GET from the uid and the access token, runs it on a new thread and posts
 * the result to the main looper. A 200 answer reaches onComplete with the body; any other status,
 * or an exception, reaches onWeiboException carrying the error body or the exception's text.
 */
package core;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import http.BaseHttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Weibo's users/show web API. Asks on a new thread, answers on the main thread.
 */
public class UsersAPI {
	private static final String URL_SHOW = "https://api.weibo.com/2/users/show.json";

	private Oauth2AccessToken mToken;

	public UsersAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	public void show(final long uid, final RequestListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				String body;
				try {
					// The token is URL-encoded because it goes into the query string; the uid is a
					// number and is appended as is.
					HttpURLConnection conn = (HttpURLConnection) new URL(URL_SHOW
							+ "?uid=" + uid + "&access_token="
							+ URLEncoder.encode(mToken.getToken(), "UTF-8"))
							.openConnection();
					conn.setConnectTimeout(BaseHttp.HttpTimeOut);
					conn.setReadTimeout(BaseHttp.HttpTimeOut);
					ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
					// For a non-200 status the body is taken from the error stream, so the
					// server's error JSON becomes the exception's text.
					body = read(ok ? conn.getInputStream() : conn.getErrorStream());
					conn.disconnect();
				} catch (Exception e) {
					// On an exception, ok stays false, so the failure path also runs when the
					// connection itself fails.
					body = e.toString();
				}
				final boolean success = ok;
				final String answer = body;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							listener.onComplete(answer);
						} else {
							listener.onWeiboException(new WeiboException(answer));
						}
					}
				});
			}
		}.start();
	}

	private static String read(InputStream in) throws Exception {
		// getErrorStream may return null; that case yields an empty body instead of throwing.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
