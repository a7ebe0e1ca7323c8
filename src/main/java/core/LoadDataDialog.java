/*
 * Wraps a titleless dialog that uses the loading layout and can't be dismissed by the user; only
 * close() removes it.
 */
package core;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.evtelin.urnyq.R;

/**
 * The modal "loading" dialog shown while a request runs.
 */
public class LoadDataDialog {
	private final Dialog dialog;

	public LoadDataDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading_dialog);
		dialog.setCancelable(false);
	}

	public void open() {
		// open and close both check isShowing, so repeated or unpaired calls do nothing.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void close() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
