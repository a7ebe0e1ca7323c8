/*
 * Installs a singleton handler for uncaught exceptions in the whole process. On a crash it gathers
 * the stack trace and device details, and a helper thread sends them with an HTTP GET and shows a
 * toast. The crashing thread then waits three seconds and ends the app and the process. init must
 * run first, because it stores the context used by getInfo and the toast, and it keeps the
 * previous default handler.
 */
package core;

import activity.UrunApp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import http.ApiConfig;
import http.BaseHttp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";

	private static CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	Bundle bundle;

	/** 保证单例 */
	private CrashHandler() {

	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化设置异常捕捉
	 * 
	 * @param context
	 *            Context
	 */
	public void init(Context context) {
		this.mContext = context;
		this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private Bundle getInfo() {
		Bundle bundle = new Bundle();

		TelephonyManager mTm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId();
		String imsi = mTm.getSubscriberId();

		String model = Build.MODEL; // 手机型号
		String brand = Build.BRAND;// 手机品牌
		String sdk = Build.VERSION.SDK_INT + "";
		String sys = Build.VERSION.RELEASE;
		bundle.putString("imei", imei);
		bundle.putString("imsi", imsi);
		bundle.putString("model", model);
		bundle.putString("brand", brand);
		bundle.putString("sdk", sdk);
		bundle.putString("imei", imei);
		bundle.putString("release", sys);

		Log.i("text", "手机IMEI号：" + imei + "手机IESI号：" + imsi + "手机型号：" + model
				+ "手机品牌：" + brand + "sdk 版本:" + sdk + "系统版本号:" + sys);

		return bundle;
	}

	@SuppressLint("NewApi")
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		System.out.println("异常：" + info.toString());

		// bundle is a field so that the anonymous thread below can read it after this method has
		// filled it.
		bundle = getInfo();
		bundle.putString("error", info.toString());

		new Thread() {
			@Override
			public void run() {
				// The helper thread needs its own Looper for Toast to work there; Looper.loop
				// keeps the thread running so the toast can show.
				Looper.prepare();

				try {
					BaseHttp.httpGet(BaseHttp.build_api(BaseHttp.USERURL
							+ ApiConfig.feedBackError, bundle));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (RequestError e) {
					e.printStackTrace();
				}
				Toast.makeText(mContext, "程序崩溃，请重启！", Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();

		try {
			// Gives the helper thread up to three seconds to send the report and show the toast
			// before the process is killed.
			Thread.sleep(3000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		UrunApp.getInstance().exit();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

}
