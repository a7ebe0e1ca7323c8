/*
 * Gives empty defaults for the request-lifecycle callbacks, and reports a request error by showing
 * its message as a short toast on the application context.
 */
package core;

import activity.UrunApp;

import android.widget.Toast;

import org.json.JSONException;

public class BaseRequestListener implements AsyncRunner.RequestListener {

	@Override
	public void onRequesting() throws RequestError, JSONException {

	}

	@Override
	public void onReading() {

	}

	@Override
	public void onDone() {

	}

	@Override
	public void onRequestError(RequestError e) {
		Toast.makeText(UrunApp.mContext, e.getMessage(), Toast.LENGTH_SHORT)
				.show();
	}

}
