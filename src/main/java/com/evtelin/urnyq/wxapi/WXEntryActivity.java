/*
 * Shows a city's three daily index lines as checkboxes and shares the checked text. The text can
 * go to Weibo with an optional picture, to a WeChat chat as text, or to the WeChat timeline with
 * the picture. The same activity receives WeChat SDK callbacks. A successful authorization reply
 * starts a chain: the code is exchanged for a token, then the profile is fetched, then the avatar
 * is saved and the login record is written. The background callbacks store their results in fields
 * and post messages (arg1 1, 2, 3) to the handler, which starts each next step. The picture lives
 * in urnyq/pic on external storage, named by the "img" extra, and is deleted on return or back.
 */
package com.evtelin.urnyq.wxapi;

import activity.Login;
import activity.UrunApp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.urnyq.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import core.AsyncRunner;
import core.BaseRequestListener;
import core.RequestError;
import core.SaveImg;

import http.BaseHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both SDK callback interfaces, so this one instance gets Weibo share results through
 * onResponse and WeChat traffic through onReq and onResp.
 */
public class WXEntryActivity extends Activity implements View.OnClickListener,
		IWeiboHandler.Response, IWXAPIEventHandler {
	// 应用程序在微信开放平台上的登录标记
	private static final String APP_ID = "YOUR_WX_APP_ID";

	// 应用程序在微博开放平台上的 App Key
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	// 应用程序的密钥，即应用程序在微信开放平台上登录的密码
	private static final String APP_SECRET = "YOUR_WX_APP_SECRET";

	/**
	 * Set once in onCreate; onNewIntent changes getIntent() but not this field, so the "img" extra
	 * read later always comes from the first launch.
	 */
	Intent intent;// 分享内容，指数数据

	private LinearLayout ll_share_weibo;// 微博分享ll

	private LinearLayout ll_share_weixin;// 微信分享ll

	private CheckBox cbShareOpinion, cbShareNegative, cbShareGovernment,
			cbShareImg;

	private Bitmap bitmap;

	/**
	 * Written by the background request callbacks; each is read only after its handler message (1
	 * for the token, 2 for the profile) has arrived.
	 */
	private JSONObject accessToken, userData;

	private LinearLayout ll_share_pyq;

	private IWeiboShareAPI mWeiboShareAPI = null;

	SaveImg si;

	/**
	 * Local avatar path returned by SaveImg.downImg, later stored in the login record.
	 */
	String uri = null;

	private Bitmap thumbBmp;

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_act);

		UrunApp.getInstance().addActivity(this);

		init();

		intent = getIntent();
		// Without a non-empty city extra there is nothing to share, so the activity closes at
		// once.
		if (intent.hasExtra("city")
				&& !intent.getStringExtra("city").equals("")) {
			try {
				String city = intent.getStringExtra("city");
				// The cached value must be a JSON array of at least three objects, each with
				// color, rank and tendency. An unknown city yields "", which does not parse. Both
				// that and a short array throw JSONException, so the remaining boxes keep their
				// layout text.
				JSONArray ja = new JSONArray(UrunApp.jsonShareIndex.getString(city, ""));
				JSONObject jo1 = ja.getJSONObject(0);
				cbShareOpinion
						.setText(Html
								.fromHtml(String
										.format("#千城微政# 今日 <b>%s</b> <font color='#E53333'>负面指数</font>，%s预警，全国排名第 %s 位，较前一日 %s。",
												city, jo1.get("color"),
												jo1.get("rank"),
												jo1.get("tendency"))));

				JSONObject jo2 = ja.getJSONObject(1);
				cbShareNegative
						.setText(Html
								.fromHtml(String
										.format("#千城微政# 今日  <b>%s</b> <font color='#E53333'>综合指数 </font>，%s预警，全国排名第 %s 位，较前一日 %s。",
												city, jo2.get("color"),
												jo2.get("rank"),
												jo2.get("tendency"))));

				JSONObject jo3 = ja.getJSONObject(2);
				cbShareGovernment
						.setText(Html
								.fromHtml(String
										.format("#千城微政# 今日  <b>%s</b> <font color='#E53333'>政务指数</font>，%s预警，全国排名第 %s 位，较前一日 %s。",
												city, jo3.get("color"),
												jo3.get("rank"),
												jo3.get("tendency"))));

				cbShareImg.setText(Html.fromHtml("图片分享"));

				// The picture option starts checked, so sendMultiMessage attaches the image unless
				// the user clears the box.
				cbShareImg.setChecked(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			finish();

		}
	}

	private void init() {
		((TextView) findViewById(R.id.tv_newlist_title)).setText("转发");
		LinearLayout newreturn = (LinearLayout) findViewById(R.id.ll_newlist_return);
		newreturn.setOnClickListener(this);

		cbShareOpinion = (CheckBox) findViewById(R.id.cb_share_opinion);
		cbShareNegative = (CheckBox) findViewById(R.id.cb_share_negative);
		cbShareGovernment = (CheckBox) findViewById(R.id.cb_share_government);
		cbShareImg = (CheckBox) findViewById(R.id.cb_share_img);

		ll_share_weibo = (LinearLayout) findViewById(R.id.ll_share_weibo);
		//微博初始化
		regToWB();
		ll_share_weibo.setOnClickListener(this);

		ll_share_weixin = (LinearLayout) findViewById(R.id.ll_share_weixin);
		//微信初始化
		regToWx();
		ll_share_weixin.setOnClickListener(this);
		
		// Lets the WeChat SDK pass a launch made by WeChat to onReq or onResp; this needs api, so
		// regToWx must run before it.
		api.handleIntent(getIntent(), this);
		
		
		ll_share_pyq = (LinearLayout) findViewById(R.id.ll_share_pyq);
		ll_share_pyq.setOnClickListener(this);
		
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_newlist_return:
			delPic();
			finish();
			break;

		case R.id.ll_share_pyq:
			// Timeline sharing depends on the picture file; if the name resolves outside the pic
			// folder, nothing is sent.
			File picFile = getPicFile();
			if (picFile != null) {
				shareToTimeLine(picFile);
			}
			break;
			
		case R.id.ll_share_weibo:
			/**
			 * @see {@link #sendMultiMessage} 成功发送到微博客户端后会调用 {@link #onResponse} 接口
			 */
			try {

				// If the Weibo client cannot be used, checkEnvironment throws WeiboShareException,
				// and the catch below shows its message in a toast.
				if (mWeiboShareAPI.checkEnvironment(true)) {

					// An image is only tried when the launch carried an "img" extra.
					boolean hasImg = intent.getStringExtra("img") != null;
					sendMultiMessage(true, hasImg);
				}

			} catch (WeiboShareException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.ll_share_weixin:
			
			// Choice 0 selects the chat scene; this button sends text only.
			shareToWX(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the texts of the checked boxes in screen order, each followed by a newline. With
	 * nothing checked it returns an empty string. The boxes hold Spanned HTML, so toString keeps
	 * the words and drops the markup.
	 */
	public String getShareContent() {
		StringBuffer sb = new StringBuffer();

		if (cbShareOpinion.isChecked()) {
			sb.append(cbShareOpinion.getText().toString() + "\n");
		}
		if (cbShareNegative.isChecked()) {
			sb.append(cbShareNegative.getText().toString() + "\n");
		}
		if (cbShareGovernment.isChecked()) {
			sb.append(cbShareGovernment.getText().toString() + "\n");
		}
		return sb.toString();
	}

	/**
	 * Returns null when the file cannot be opened or closed; decodeStream itself gives null for
	 * data it cannot decode.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void shareToTimeLine(File file){
		Intent intent = new Intent();
		// Targets the WeChat timeline screen by explicit component instead of going through the
		// SDK. The picture goes as EXTRA_STREAM and the checked text under the "Kdescription"
		// extra.
		ComponentName comp = new ComponentName("com.tencent.mm",
		"com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra("Kdescription", getShareContent());
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(intent);
	}
	
	/**
	 * 微信分享
	 * @param choice 微信好友0，朋友圈1
	 */
	private void shareToWX(int choice){
		WXTextObject textObj = new WXTextObject();
		textObj.text = getShareContent();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description=getShareContent();
		msg.title = "今日舆情：";
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction only needs to be unique for each request; the millisecond clock with an
		// "img" prefix provides that.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		// Any non-zero choice posts to the timeline scene instead.
		if(choice==0){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else{
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}

	/**
	 * PNG is lossless, so the quality value of 100 has no effect. After recycling, bmp must not be
	 * used again.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/** 注册微信 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	/** 注册微博 */
	private void regToWB() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		mWeiboShareAPI.registerApp();
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// WeChat results that arrive while this activity is already running come in here, so both
		// SDKs are handed the new intent.
		api.handleIntent(getIntent(), this);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getShareContent();
		return textObject;
	}

	private void delPic() {

		// Without an "img" extra there is no picture to delete.
		if (intent.getStringExtra("img") == null) {
			return;
		}

		// getPicFile gives null when the name escapes the pic folder, and then nothing is deleted.
		File file = getPicFile();
		if (file != null) {
			file.delete();
		}
	}

	private File getPicFile() {
		// The "img" value becomes urnyq/pic/<img>.png. Canonical paths are compared, so a name
		// that resolves outside that folder, for example through ".." segments, gives null. An
		// IOException while resolving also gives null.
		File dir = new File(Environment.getExternalStorageDirectory(), "urnyq/pic");
		File file = new File(dir, intent.getStringExtra("img") + ".png");
		try {
			String base = dir.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(base)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}

		// The picture is attached only when the launch named one and its box is still checked; the
		// decoded bitmap is kept in the bitmap field.
		if (hasImage && cbShareImg.isChecked()) {
			File picFile = getPicFile();
			if (picFile != null) {
				bitmap = getLoacalBitmap(picFile.getPath());
				weiboMessage.imageObject = new ImageObject();
				weiboMessage.imageObject.setImageObject(bitmap);
			}
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * 接收微博客户端分享后返回的结果。
	 * 
	 * @param baseResp
	 *            微博返回数据对象
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 show the success, cancel and failure toasts; any other code shows
		// nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success,
					Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Requests coming from WeChat are ignored; only responses are handled.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * 微信返回结果
	 */
	@Override
	public void onResp(BaseResp resp) {
		// Holds a string resource id; every branch sets one, so a toast is always shown.
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			// 只有授权登录的返回才带有 code
			if (resp instanceof SendAuth.Resp) {
				String code = ((SendAuth.Resp) resp).code;
				// Only a successful authorization reply starts the chain of token, then user info,
				// then the saved login record.
				getAccessToken(code);
			}
			break;
		case BaseResp.ErrCode.ERR_COMM:
			result = R.string.errcode_unknown;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	public void getAccessToken(String code) {

		// Final so the listener can read these query parameters when the request runs.
		final Bundle bundle = new Bundle();

		bundle.putString("appid", APP_ID);// 微信公众号
		bundle.putString("secret", APP_SECRET);// 微信的参数
		bundle.putString("code", code);
		bundle.putString("grant_type", "authorization_code");

		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// The reply is only stored here, and the handler is told through arg1 1, so
				// reading the token happens on the handler's thread.
				accessToken = BaseHttp.httpGet(BaseHttp.build_api(
						"https://api.weixin.qq.com/sns/oauth2/access_token",
						bundle));
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}

		});

	}

	public void getUserData(String access_token, String openid) {

		final Bundle bundle = new Bundle();

		bundle.putString("access_token", access_token);
		bundle.putString("openid", openid);

		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();

				// Message 2 tells the handler that userData is ready to be saved.
				userData = BaseHttp.httpGet(BaseHttp.build_api(

				"https://api.weixin.qq.com/sns/userinfo", bundle));
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);

			}

		});

	}

	/**
	 * Brings each step back to the thread that built the activity, chosen by arg1: 1 means the
	 * token is ready, 2 the profile, 3 the saved login. Other values are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				String access_token;
				try {
					access_token = accessToken.getString("access_token");
					String openid = accessToken.getString("openid");
					getUserData(access_token, openid);
				} catch (JSONException e) {
					// An error answer (errcode, errmsg) holds no token: the login stops here.
					Toast.makeText(WXEntryActivity.this, accessToken.optString("errmsg", e.getMessage()),
							Toast.LENGTH_LONG).show();
				}
			} else if (msg.arg1 == 2) {
				saveUserData();
			} else if (msg.arg1 == 3) {
				// Marks the WeChat login as done for Login, then closes this screen.
				Login.wxFlag = true;

				finish();
			}

		}
	};

	private void saveUserData() {
		// A fresh SaveImg for each call; its downImg gives the local avatar path stored in uri.
		si = new SaveImg();
		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				super.onReading();

			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();

				try {
					// The avatar is downloaded before the login record is written, so a failed
					// download leaves no record, never sends message 3 and is shown as an error.
					uri = si.downImg(userData.getString("headimgurl"));

					writeData(userData.getString("nickname"), "", "weixin",
							uri, true);

					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// Any failure, including a missing headimgurl or nickname, becomes a
					// RequestError carrying the avatar url, or "" if that key is absent.
					throw new RequestError("无法连接服务,请刷新重试！", e, userData.optString("headimgurl"));
				}

			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);

			}

		});

	}

	/**
	 * Overwrites the shared login record. A WeChat login stores the nickname as username, an empty
	 * password, type "weixin", the avatar path and status true; commit writes it synchronously.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back deletes the shared picture, as the return button does, before falling through to
		// the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			delPic();
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu();
		}

		return super.onKeyDown(keyCode, event);
	}

}
