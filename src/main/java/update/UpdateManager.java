/*
 * Decides whether a newer package exists and, if so, walks the user through downloading and
 * installing it. checkUpdate stores the caller's handler and origin, then either posts the notice
 * dialog to the main thread or reports that there is nothing new. The update button opens a
 * progress dialog and starts download on a new thread; that thread writes the file, posts progress
 * and finally posts the installer launch back to the main thread. cancelUpdate is shared between
 * the cancel button on the main thread and the download thread. Whenever the loading screen's
 * check ends without an install, noUpdate still fires, so start-up is never left waiting.
 */
package update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evtelin.urnyq.R;

import http.ApiConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Compares the server's version with the app's own and offers a newer one: the update button
 * downloads the package with a progress dialog and opens the installer on it. When there is
 * nothing to install, a check from the loading screen (from "") sends the handler arg1 = 2 so
 * start-up goes on; one from the menu ("menulistadapter") says so.
 */
public class UpdateManager {
	/**
	 * The arg1 value that lets the loading screen go on with start-up.
	 */
	private static final int GO_ON = 2;
	private final Context mContext;
	/**
	 * Bound to the main looper so dialogs, toasts and progress can be posted from the download
	 * thread too.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Handler handler;
	private String from;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Volatile because the cancel button sets it on the main thread while the download loop reads
	 * it on its own thread.
	 */
	private volatile boolean cancelUpdate = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate(Handler handler, JSONObject versionInfo, String from) {
		this.handler = handler;
		this.from = from;
		// A missing object or a missing key gives 0, which never beats the installed code, so that
		// case is reported as no update.
		int serverCode = versionInfo == null ? 0 : versionInfo.optInt("versionCode", 0);
		if (serverCode > getVersionCode()) {
			mainHandler.post(new Runnable() {
				public void run() {
					showNoticeDialog();
				}
			});
		} else {
			noUpdate();
		}
	}

	private int getVersionCode() {
		try {
			// Any lookup failure gives 0, so any positive server code then counts as newer.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	private void noUpdate() {
		// Called from the main thread and from the download thread; sending a Message is allowed
		// from either, and the toast goes through mainHandler.
		if ("".equals(from)) {
			Message msg = handler.obtainMessage();
			msg.arg1 = GO_ON;
			handler.sendMessage(msg);
		} else {
			mainHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		// Not cancelable, so the dialog ends only through one of its two buttons and the loading
		// screen always gets its message.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A check from the menu needs nothing more here, while the loading screen is still
				// waiting for arg1 = 2.
				if ("".equals(from)) {
					noUpdate();
				}
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setCancelable(false);
		// Cancel only raises the flag; the download thread sees it on its next loop check, stops,
		// and then skips the installer.
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
				if ("".equals(from)) {
					noUpdate();
				}
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// The network and file work runs off the main thread; the dialog is shown first so
		// mProgress is set before any progress is posted.
		new Thread() {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		File apk = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "urnyq/update");
			dir.mkdirs();
			apk = new File(dir, "urnyq.apk");
			HttpURLConnection conn = (HttpURLConnection) new URL(ApiConfig.updateUrl + ApiConfig.update)
					.openConnection();
			// May be -1 when the server sends no length; the loop then reports 0 percent
			// throughout.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int count = 0;
			// count is raised only after the body runs, so the body adds n itself: with length
			// 10000, the first 4096-byte read gives 4096 * 100 / 10000 = 40.
			for (int n; !cancelUpdate && (n = is.read(buf)) != -1; count += n) {
				fos.write(buf, 0, n);
				// The 100L makes the product a long, so it cannot overflow for files above about
				// 21 MB.
				final int progress = length > 0 ? (int) ((count + n) * 100L / length) : 0;
				mainHandler.post(new Runnable() {
					public void run() {
						mProgress.setProgress(progress);
					}
				});
			}
			fos.close();
			is.close();
			conn.disconnect();
		} catch (final Exception e) {
			// Marks the attempt as failed so the final step dismisses the dialog without launching
			// the installer.
			cancelUpdate = true;
			mainHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
			if ("".equals(from)) {
				noUpdate();
			}
		}
		// Runs after success, cancel or error alike, so the progress dialog is always dismissed.
		final File file = apk;
		mainHandler.post(new Runnable() {
			public void run() {
				mDownloadDialog.dismiss();
				if (!cancelUpdate) {
					installApk(file);
				}
			}
		});
	}

	private void installApk(File apk) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from such a
		// context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
