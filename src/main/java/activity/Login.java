/*
 * Signs a user in, either with an account name and password sent through BaseHttp.login, or
 * through Weibo single sign-on followed by a user lookup and avatar download. It also sends a
 * WeChat authorization request. Request callbacks post messages to the handler, and the value of
 * arg1 picks what happens on the UI thread: 1 saves the login and finishes with result 2, 2
 * replays credentials returned by the Register screen, and 3 finishes with result 3 after the
 * saved login is cleared. Login state lives in the UrunApp.loginUser preferences. writeData fills
 * them and init reads them back to prefill the fields.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.urnyq.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import core.AccessTokenKeeper;
import core.AsyncRunner;
import core.BaseRequestListener;
import core.Constants;
import core.ErrorInfo;
import core.LoadDataDialog;
import core.RequestError;
import core.SaveImg;
import core.UsersAPI;
import core.WeiboUser;

import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class Login extends Activity implements OnClickListener {

	/**
	 * Opened by login before the request starts, and closed either by handler message 1 or by
	 * onRequestError.
	 */
	private LoadDataDialog loadDataDialog;
	/**
	 * Receives the reply of BaseHttp.login inside onRequesting.
	 */
	private JSONObject jologin;

	private LinearLayout llLoginWeibo;
	private LinearLayout llLoginQQ;
	private LinearLayout llLoginWeixin;

	/**
	 * Rebuilt on every Weibo click with the app key, redirect URL and scope.
	 */
	private WeiboAuth mWeiboAuth = null;

	/**
	 * Stays null until Weibo is clicked, so onActivityResult forwards results to it only after
	 * that.
	 */
	private SsoHandler mSsoHandler;
	private UsersAPI mUsersAPI;
	/**
	 * Static, so every instance shares it. It is loaded from AccessTokenKeeper in init and
	 * replaced whenever a Weibo authorization completes.
	 */
	public static Oauth2AccessToken mAccessToken;
	public static Tencent mTencent;

	private IWXAPI api;

	private TextView tvRegister;
	private TextView tvLogin;
	private TextView tvExit;
	private EditText etLoginName;
	private EditText etLoginPwd;

	/**
	 * Credentials returned by the Register screen in onActivityResult and consumed by handler case
	 * 2.
	 */
	String username;
	String userpwd;

	SaveImg si;
	/**
	 * Value returned by si.downImg for the Weibo avatar, saved under the "uri" key.
	 */
	String uri = null;

	private static final int RESULT_OK = 0;

	/**
	 * Read by the back button: when true, result 1 is set before finishing.
	 */
	public static boolean wxFlag = false;

	WeiboUser user;

	private static final String QQAPP_ID = "YOUR_QQ_APP_ID";
	private static final String WEIXINAPP_ID = "YOUR_WEIXIN_APP_ID";
	private static final String SCOPE = "get_user_info, get_simple_userinfo, add_share";

	/**
	 * Created when the activity is constructed, so handleMessage runs on that thread. The login
	 * callback sends its success here instead of touching views itself.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				loadDataDialog.close();
				Toast.makeText(Login.this, "登录成功", Toast.LENGTH_SHORT).show();
				// Saves the typed credentials with type "register" and status true, which is
				// exactly what init checks before prefilling the fields next time.
				writeData(etLoginName.getText().toString().trim(), etLoginPwd
						.getText().toString(), "register", "", true);
				Intent intent = new Intent(Login.this,
						MainActivity.class);
				// Result code 2 tells the calling screen that the password login succeeded.
				setResult(2, intent);
				finish();
			} else if (msg.arg1 == 2) {
				etLoginName.setText(username);
				etLoginPwd.setText(userpwd);
				// Fills the fields so the user sees the new account, then logs in with it at once.
				login(username, userpwd);
			} else if (msg.arg1 == 3) {
				Intent intent = new Intent(Login.this,
						MainActivity.class);
				setResult(3, intent);
				finish();
				
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with UrunApp's activity list, and onDestroy removes it again.
		UrunApp.getInstance().addActivity(this);
		setContentView(R.layout.login_act);
		init();
	}

	@Override
	protected void onDestroy() {
		UrunApp.getInstance().removeActivitty(this);
		super.onDestroy();
	}

	private void init() {

		((TextView) findViewById(R.id.tv_newlist_title)).setText("登录");
		// 返回按钮
		LinearLayout newreturn = (LinearLayout) findViewById(R.id.ll_newlist_return);
		newreturn.setOnClickListener(this);

		tvExit = (TextView) findViewById(R.id.tv_exit);
		tvExit.setVisibility(View.VISIBLE);
		tvExit.setOnClickListener(this);
		
		// Restores any Weibo token saved by an earlier authorization.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		llLoginWeibo = (LinearLayout) findViewById(R.id.ll_login_weibo);
		llLoginWeibo.setOnClickListener(this);

		mTencent = Tencent.createInstance(QQAPP_ID, getApplicationContext());

		// The app id must be registered with the created IWXAPI before api.sendReq can be used in
		// onClick.
		api = WXAPIFactory.createWXAPI(this, WEIXINAPP_ID, true);
		api.registerApp(WEIXINAPP_ID);
		llLoginWeixin = (LinearLayout) findViewById(R.id.ll_login_weixin);
		llLoginWeixin.setOnClickListener(this);

		loadDataDialog = new LoadDataDialog(this);

		tvRegister = (TextView) findViewById(R.id.tv_register);
		tvRegister.setOnClickListener(this);

		etLoginName = (EditText) findViewById(R.id.et_login_name);
		etLoginPwd = (EditText) findViewById(R.id.et_login_pwd);
		// Masks the password as it is typed.
		etLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		tvLogin = (TextView) findViewById(R.id.tv_login);
		tvLogin.setOnClickListener(this);

		// Prefills the fields only when the last saved login was an account login with status
		// true. Weibo logins save type "weibo" and an empty password, so they are skipped.
		if (UrunApp.loginUser != null
				&& UrunApp.loginUser.getBoolean("status", false)
				&& UrunApp.loginUser.getString("type", "").equals("register")) {
			etLoginName.setText(UrunApp.loginUser.getString("username", ""));
			etLoginPwd.setText(UrunApp.loginUser.getString("password", ""));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_register:
			Intent intent = new Intent(this, Register.class);
			// Register reports back with resultCode 1 and the extras "username" and "userpwd",
			// which onActivityResult handles.
			startActivityForResult(intent, 0);
			break;

		case R.id.tv_login:

			// MainActivity.statusFlag marks an active session, and no new login is started until
			// it is cleared.
			if (MainActivity.statusFlag) {
				Toast.makeText(this, "已有账号登录，请先注销登录", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Both checks trim, so input made only of whitespace is rejected. The untrimmed text
			// is what login sends.
			if (etLoginName.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (etLoginPwd.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			login(etLoginName.getText().toString(), etLoginPwd.getText()
					.toString());
			break;

		case R.id.ll_login_weibo:
			if (MainActivity.statusFlag) {
				Toast.makeText(this, "已授权登录，请先注销登录", Toast.LENGTH_SHORT).show();
				return;
			}

			// SsoHandler.authorize starts the Weibo flow. Its result comes back through
			// onActivityResult and authorizeCallBack, which then calls AuthListener.
			mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
					Constants.REDIRECT_URL, Constants.SCOPE);
			mSsoHandler = new SsoHandler(this, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
			break;

		case R.id.ll_login_weixin:
			SendAuth.Req req = new SendAuth.Req();
			// Asks for user info scope. The state string is sent back unchanged with the response.
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			api.sendReq(req);
			break;
		case R.id.tv_exit:
			// Clears every saved login field, then message 3 finishes the screen with result 3.
			UrunApp.loginUser.edit().clear().commit();
			android.os.Message msg = handler.obtainMessage();
			msg.arg1 = 3;
			handler.sendMessage(msg);
			break;
		case R.id.ll_newlist_return:
			// Result 1 is set only when wxFlag is true. Otherwise the screen finishes without
			// setting a result itself.
			if (wxFlag) {
				intent = new Intent(this,
						MainActivity.class);
				setResult(1, intent);
			}
			finish();

			break;
		}
	}

	private void login(final String username, final String userpwd) {
		// BaseHttp.login reads the credentials from the keys "loginId" and "loginPwd".
		final Bundle bundle = new Bundle();
		bundle.putString("loginId", username);
		bundle.putString("loginPwd", userpwd);
		loadDataDialog.open();
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// If this throws RequestError or JSONException, the success message below is never
				// sent.
				jologin = BaseHttp.login(bundle);
				android.os.Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				loadDataDialog.close();
				super.onRequestError(e);
			}
		});
	}

	/**
	 * Overwrites all five login keys in one commit. For example, the Weibo path writes
	 * (screen_name, "", "weibo", avatar value, true), and the password path writes (name,
	 * password, "register", "", true).
	 */
	private static void writeData(String username, String password,
			String type, String uri, boolean status) {
		SharedPreferences.Editor editor = UrunApp.loginUser.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putString("type", type);
		editor.putString("uri", uri);
		editor.putBoolean("status", status);

		editor.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to the Weibo SSO handler first, then resultCode 1 from Register is
		// handled below.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		switch (resultCode) {
		case 1:
			// Expects data and its extras to be present whenever resultCode is 1.
			username = data.getExtras().getString("username");
			userpwd = data.getExtras().getString("userpwd");
			android.os.Message msg = handler.obtainMessage();
			msg.arg1 = 2;
			handler.sendMessage(msg);
			break;

		}

	}

	/**
	 * On a valid token, saves it and asks UsersAPI for the user's profile by numeric uid, with
	 * mListener handling the reply. Otherwise it shows the failure text, adding the returned code
	 * when there is one.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(Login.this, mAccessToken);
				Toast.makeText(Login.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
				mUsersAPI = new UsersAPI(mAccessToken);
				// The uid string must parse as a long, or NumberFormatException is thrown here.
				long uid = Long.parseLong(mAccessToken.getUid());
				mUsersAPI.show(uid, mListener);
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(Login.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(Login.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
			}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(Login.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * An empty response is ignored. If WeiboUser.parse succeeds, a background request downloads
	 * the large avatar, saves a "weibo" login, sets result 1 and finishes. If parsing fails, the
	 * raw response is shown.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				user = WeiboUser.parse(response);
				if (null != user) {
					si = new SaveImg();
					AsyncRunner.HttpGet(new BaseRequestListener() {
						@Override
						public void onReading() {
							super.onReading();
						}

						@Override
						public void onRequesting() throws RequestError,
								JSONException {
							super.onRequesting();
							try {
								uri = si.downImg(user.avatar_large);
								writeData(user.screen_name, "", "weibo", uri,
										true);
								Intent in = new Intent();
								setResult(1, in);
								finish();
							} catch (Exception e) {
								// Any failure while downloading or saving is rethrown as
								// RequestError, carrying a message and the avatar URL.
								throw new RequestError("无法连接服务,请刷新重试！", e, user.avatar_large);
							}
						}

						@Override
						public void onRequestError(RequestError e) {
							super.onRequestError(e);
						}
					});
				} else {
					Toast.makeText(Login.this, response, Toast.LENGTH_LONG)
							.show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// ErrorInfo.parse turns the exception message into the text that is shown.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(Login.this, info.toString(), Toast.LENGTH_LONG)
					.show();
		}
	};

	/**
	 * Passes Tencent completion results to doComplete, which subclasses can override. Errors and
	 * cancellation are ignored.
	 */
	class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete(response);
		}

		protected void doComplete(Object values) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Performs the same WeChat setup that init does.
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, WEIXINAPP_ID, true);

		// 将应用的appId注册到微信
		api.registerApp(WEIXINAPP_ID);
	}

	/**
	 * Saves a valid Weibo token without showing anything. Cancellation and exceptions are ignored.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(Login.this, mAccessToken);
			} 

		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

}
