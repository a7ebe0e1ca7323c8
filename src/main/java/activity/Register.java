/*
 * Collects a new account name and a password typed twice, checks them locally together with a
 * captcha drawn by BPUtil, and sends the registration request. Leaving the name field calls
 * checkLoginId, and submitting calls register. Both run on AsyncRunner and report back through the
 * handler with code 2 and code 1. Code 1 closes the loading dialog, hands the typed name and
 * password back to the caller with result code 1 and finishes; code 2 shows a toast.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.urnyq.R;

import core.AsyncRunner;
import core.BPUtil;
import core.BaseRequestListener;
import core.LoadDataDialog;
import core.RegexUtil;
import core.RequestError;

import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity implements View.OnClickListener {

	/** 输入帐号 */
	private EditText etRegisterName;
	/** 输入密码 */
	private EditText etRegisterPwd;
	/** 输入密码2 */
	private EditText etRegisterPwd2;

	/** 注册按钮初始化 */
	private TextView tvRegister;

	// 验证码图片初始化
	private ImageView ivRegistrationCode;
	/** 输入验证码 */
	private EditText etRegistrationCode;

	/**
	 * Replies of the register request and the name check, written on the request callbacks.
	 */
	private JSONObject joregister;
	
	private JSONObject jocheckloginid;

	/**
	 * Opened by register and closed either by the handler on success or by onRequestError on
	 * failure.
	 */
	private LoadDataDialog loadDataDialog;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				loadDataDialog.close();
				Toast.makeText(Register.this, "注册成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Register.this, Login.class);
				intent.putExtra("username", etRegisterName.getText().toString());
				intent.putExtra("userpwd", etRegisterPwd.getText().toString());
				// The caller receives result code 1 and the typed name and password as the
				// username and userpwd extras.
				setResult(1, intent);
				finish();
			}else if(msg.arg1 == 2){
				Toast.makeText(Register.this, "账号已经存在，请重新填写。",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_act);
		UrunApp.getInstance().addActivity(this);
		init();
	}
	@Override
	protected void onDestroy(){
		UrunApp.getInstance().removeActivitty(this);
		super.onDestroy();
	}
	private void init() {
		((TextView) findViewById(R.id.tv_newlist_title)).setText("注 册");
		loadDataDialog = new LoadDataDialog(this);
		// 返回按钮初始化
		LinearLayout newreturn = (LinearLayout) findViewById(R.id.ll_newlist_return);
		newreturn.setOnClickListener(this);

		etRegisterName = (EditText) findViewById(R.id.et_register_name);
		etRegisterPwd = (EditText) findViewById(R.id.et_register_pwd);
		etRegisterPwd2 = (EditText) findViewById(R.id.et_register_pwd2);

		// 设置登陆密码输入框不显示输入的内容
		etRegisterPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// 判断帐号是否被注册过
		etRegisterName
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Runs each time the name field loses focus, also when the name is empty
						// or unchanged.
						if (!hasFocus) {
							checkLoginId();
						}
					}

				});
		// 设置光标在文字尾部
		Editable etable = etRegisterPwd.getText();
		// Places the cursor after any existing text in the password field.
		Selection.setSelection(etable, etable.length());

		etRegisterPwd2.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Editable etable2 = etRegisterPwd2.getText();
		Selection.setSelection(etable2, etable.length());

		ivRegistrationCode = (ImageView) findViewById(R.id.iv_registration_code);
		// 生成验证码图片
		ivRegistrationCode.setImageBitmap(BPUtil.getInstance().createBitmap());
		etRegistrationCode = (EditText) findViewById(R.id.et_registration_code);

		ivRegistrationCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivRegistrationCode.setImageBitmap(BPUtil.getInstance()
						.createBitmap());
			}
		});

		etRegistrationCode
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
					}

				});

		tvRegister = (TextView) this.findViewById(R.id.tv_register);
		tvRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			// The checks run in order and stop at the first failure, each with its own toast: name
			// length 2 to 18, name characters through RegexUtil.stringCheck, password through
			// RegexUtil.isPwd, a matching second password, then the captcha with case-sensitive
			// equals. For example, a 1-character name or a 19-character name stops at the first
			// check.
			String number = etRegistrationCode.getText().toString();
			if (etRegisterName.getText().toString().length() < 2
					|| etRegisterName.getText().toString().length() > 18) {
				Toast.makeText(this, "账号名太短或太长，只允许2-18个字符",
						Toast.LENGTH_SHORT).show();
			} else if (!RegexUtil.stringCheck(etRegisterName.getText()
					.toString())) {
				Toast.makeText(this, "账号只能包含中文、英文、数字、下划线等字符",
						Toast.LENGTH_SHORT).show();
			} else if (!RegexUtil.isPwd(etRegisterPwd.getText()
					.toString())) {
				Toast.makeText(this, "密码以字母开头，长度在5-12之间，只能包含字符、数字和下划线",
						Toast.LENGTH_SHORT).show();
			} else if (!etRegisterPwd2.getText().toString()
					.equals(etRegisterPwd.getText().toString())) {
				Toast.makeText(this, "密码确认和第一次输入不一致",
						Toast.LENGTH_SHORT).show();
			} else if (!number.equals(BPUtil.getInstance().getCode())) {
				Toast.makeText(this, "验证码输入不正确，点击图片切换验证码",
						Toast.LENGTH_SHORT).show();
			} else {
				// Reached only when all five checks pass.
				register();
			}
			break;

		case R.id.ll_newlist_return:
			finish();
			break;
		}
	}

	/**
	 * Opens the loading dialog and sends loginId and loginPwd through AsyncRunner.HttpGet;
	 * onRequesting keeps BaseHttp.register's reply in joregister and then posts code 1.
	 */
	private void register() {
		Bundle bundle = new Bundle();
		bundle.putString("loginId", etRegisterName.getText().toString());
		bundle.putString("loginPwd", etRegisterPwd.getText().toString());
		loadDataDialog.open();
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				joregister = BaseHttp.register(bundle);
				android.os.Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}

			@Override
			// 出现异常，关闭进度条
			public void onRequestError(RequestError e) {
				// On failure the dialog closes and the page stays open for another try.
				loadDataDialog.close();
				super.onRequestError(e);
			}
		});
	}
	
	/**
	 * Sends only the current name as loginId, with no loading dialog; the reply goes into
	 * jocheckloginid, and code 2 is posted once the request returns.
	 */
	private void checkLoginId() {
		Bundle bundle = new Bundle();
		bundle.putString("loginId", etRegisterName.getText().toString());
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				jocheckloginid = BaseHttp.checkLoingId(bundle);
				android.os.Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			}
		});
	}

	
}
