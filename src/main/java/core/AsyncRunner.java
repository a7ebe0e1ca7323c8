package core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

/**
 * Runs a request off the main thread. onRequesting runs on a worker thread that has a Looper, so
 * it may show a Toast; onReading, onDone and onRequestError reach the caller on the main thread.
 */
public class AsyncRunner {

	public interface RequestListener {
		void onRequesting() throws RequestError, JSONException;

		void onReading();

		void onDone();

		void onRequestError(RequestError e);
	}

	public static void HttpGet(final RequestListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				// Posted before the thread starts, so onReading always runs before onDone.
				listener.onReading();
			}
		});
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				RequestError error = null;
				try {
					listener.onRequesting();
				} catch (RequestError e) {
					error = e;
				} catch (JSONException e) {
					// A reply that can't be parsed becomes a RequestError with a message for the
					// user and no url.
					error = new RequestError("服务异常或返回格式有误", e, null);
				}
				final RequestError failure = error;
				main.post(new Runnable() {
					public void run() {
						if (failure != null) {
							listener.onRequestError(failure);
						}
						// onDone runs after onRequestError on failure. An unchecked exception from
						// onRequesting ends the thread before this post, so then neither callback
						// runs.
						listener.onDone();
					}
				});
			}
		}.start();
	}
}
