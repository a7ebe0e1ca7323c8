/*
 * Start-up screen that builds the navigation menu, finds the user's city, checks for updates and
 * then opens MainActivity. onCreate saves a JSON list of menu items into UrunApp.jsonMenu under
 * "jsonmenu". Each onStart calls Init, which asks CurrentLocation for the city, and the reply
 * comes back through handler as LOCATION_CONTRY. On success the city is saved, and checkVersion
 * runs an update check that ends in a GET_UPDATE_MSG message. startHome then posts OPEN_MAIN with
 * a delay, and that message starts MainActivity. A failed location either goes straight to
 * MainActivity or shows a dialog whose only button kills the process.
 */
package activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.urnyq.R;

import core.AsyncRunner;
import core.CurrentLocation;
import core.DBHelper;
import core.LoadDataDialog;
import core.RequestError;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import update.UpdateManager;

/**
 * 类描述：启动页面
 */
public class LoadingAct extends Activity {

	LoadDataDialog load_data;
	ImageView logo;
	/**
	 * Replaced by a new CurrentLocation on each getCurrenContry call.
	 */
	CurrentLocation cl;
	/**
	 * Holds this activity; used for DBHelper and for the no-network dialog.
	 */
	Context context;
	ImageView ad;
	SharedPreferences settings;
	/**
	 * Set from the "contry" bundle value of a LOCATION_CONTRY message.
	 */
	private String contry_name;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UrunApp.getInstance().addActivity(this);
		setContentView(R.layout.loading_act);
		context = this;
		load_data = new LoadDataDialog(this);
		// The "contry" and "netState" values saved later live in this "setting" file.
		settings = getSharedPreferences("setting", MODE_PRIVATE);
		logo = (ImageView) findViewById(R.id.logo);
		JSONArray mNavArray = new JSONArray();
		try {
			// Each call to getSelfNavItems builds a new four-item array, so this loop copies the
			// four entries in order.
			for (int i = 0; i < getSelfNavItems().length(); i++) {
				mNavArray.put(getSelfNavItems().get(i));
			}

		} catch (JSONException e) {
			// If a put fails, the array saved below holds whatever entries were copied so far.
			e.printStackTrace();
		}

		// Every onCreate overwrites "jsonmenu" with the full list, stored as a single string;
		// commit writes it before returning.
		SharedPreferences.Editor jsonMenuEdit = UrunApp.jsonMenu.edit();
		jsonMenuEdit.putString("jsonmenu", mNavArray.toString());
		jsonMenuEdit.commit();
	}

	@Override
	protected void onDestroy() {
		UrunApp.getInstance().removeActivitty(LoadingAct.this);
		super.onDestroy();
	}

	protected void onStart() {
		// Init runs before super.onStart. It runs on every start, so the location lookup repeats
		// each time the activity becomes visible again.
		Init();
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void Init() {
		getCurrenContry();
	}

	void checkVersion() {
		AsyncRunner.HttpGet(new AsyncRunner.RequestListener() {

			@Override
			public void onReading() {

			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				JSONObject versionInfo;
				try {
					// The URL is ApiConfig.updateUrl followed by ApiConfig.check, with null as the
					// second argument.
					versionInfo = BaseHttp.httpGet(BaseHttp.build_api(ApiConfig.updateUrl + ApiConfig.check, null));
					UpdateManager um = new UpdateManager(LoadingAct.this);
					// This branch posts nothing itself; start-up goes on only if a GET_UPDATE_MSG
					// later reaches handler.
					um.checkUpdate(handler, versionInfo, "");
				} catch (JSONException e) {
					// An answer that is not JSON goes on to onRequestError, which lets start-up go on.
					throw e;
				} catch (RequestError e) {
					// A RequestError is caught here, so onRequestError is not reached; this branch
					// posts GET_UPDATE_MSG itself so the splash flow still goes on.
					Toast.makeText(LoadingAct.this, "获取更新异常！！", Toast.LENGTH_LONG).show();
					Message msg = new Message();
					msg.arg1=GET_UPDATE_MSG;
					handler.sendMessage(msg);
					e.printStackTrace();
				}

			}

			@Override
			public void onDone() {

			}

			@Override
			public void onRequestError(RequestError e) {
				// Any error that reaches this callback still moves start-up on to startHome.
				Message msg = new Message();
				msg.arg1=GET_UPDATE_MSG;
				handler.sendMessage(msg);
			}

			
		});
	}

	public void getCurrenContry() {
		// The reply is read from the "contry" and "error" keys of the message bundle.
		cl = new CurrentLocation(this, handler);
		cl.getContry();
	}

	/**
	 * These arg1 codes choose the branch in handler; all three must stay distinct.
	 */
	private static final int LOCATION_CONTRY = 1;
	private static final int GET_UPDATE_MSG = 2;
	private static final int OPEN_MAIN = 3;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//区码定位
			if (msg.arg1 == LOCATION_CONTRY) {
				contry_name = msg.getData().get("contry").toString();
				int error = msg.getData().getInt("error");
				if (contry_name != "error") {
					// A located city is stored in table "citylist" with pollutant 0 and saved as
					// "contry" with netState true. The update check follows.
					ContentValues cv = new ContentValues();
					cv.put("city_name", contry_name);
					cv.put("pollutant", 0);
					DBHelper bd = new DBHelper(context, "urun");
					bd.addOrUpdate("citylist", cv);
					settings.edit().putString("contry", contry_name).commit();
					settings.edit().putBoolean("netState", true).commit();
					checkVersion();
				} else {
					// An error code in the range 162 to 167, inclusive, goes straight to
					// MainActivity and skips the update check and the three-second wait.
					if (error >= 162 && error <= 167) {
						Toast.makeText(getApplicationContext(), "定位失败!将使用默认城市", Toast.LENGTH_LONG).show();
						settings.getString("contry", "广州");
						startActivity(new Intent(LoadingAct.this,MainActivity.class));
						finish();
					} else {
						// Any other code, such as 170, shows a dialog that cannot be cancelled.
						// Its single button ends the process, so start-up stops there.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								LoadingAct.this.context);
						builder.setCancelable(false);
						builder.setMessage(UrunApp.resources
								.getString(R.string.noNetworkandWifi));
						TextView title = new TextView(LoadingAct.this.context);
						title.setText(UrunApp.resources
								.getString(R.string.tips));
						title.setTextColor(Color.BLACK);
						builder.setCustomTitle(title);
						builder.setPositiveButton(
								UrunApp.resources.getString(R.string.signout),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
									}
								});
						builder.create().show();
					}
				}

			}
			// 延时后进入主页
			if (msg.arg1 == GET_UPDATE_MSG) {
				// The update check is finished, so the delayed opening of the main page starts.
				startHome();

			}
			// 跳转到主页面
			if (msg.arg1 == OPEN_MAIN) {
				startActivity(new Intent(LoadingAct.this, MainActivity.class));
				// finish removes the splash screen, so pressing back from MainActivity does not
				// return to it.
				finish();
			}

		}
	};

	@TargetApi(11)
	void startHome() {
		// The splash screen stays three seconds, without holding up the main thread.
		Message msg = handler.obtainMessage();
		msg.arg1 = OPEN_MAIN;
		handler.sendMessageDelayed(msg, 3000);

	}

	/**
	 * Each entry holds "menuname", an activity class name in "address" and a drawable id in
	 * "icon". The version-update entry points to activity.Share.
	 */
	private JSONArray getSelfNavItems() throws JSONException {

		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		json.put("menuname", "首页");
		json.put("address", "activity.MainActivity");
		json.put("icon", R.drawable.home);
		array.put(json);

		json = new JSONObject();
		json.put("menuname", "关于我们");
		json.put("address", "activity.IndexExplain");
		json.put("icon", R.drawable.mine_index_explain);
		array.put(json);

		json = new JSONObject();
		json.put("menuname", "反馈");
		json.put("address", "activity.FeedBack");
		json.put("icon", R.drawable.mine_feedback);
		array.put(json);

		json = new JSONObject();
		json.put("menuname", "版本更新");
		json.put("address", "activity.Share");
		json.put("icon", R.drawable.mine_version);
		array.put(json);

		return array;
	}
}
