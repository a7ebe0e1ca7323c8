/*
 * Collects a feedback text from the user and sends it, with the logged-in username, through
 * BaseHttp.sendFeedBack. A click on the send view first requires a non-empty username in
 * UrunApp.loginUser, then a non-blank text that differs from the prompt text. sendFeedBack opens
 * loadDataDialog and hands the request to AsyncRunner.HttpGet. When the call returns, it posts
 * arg1 = 1 to handler, which closes the dialog, shows a toast and finishes the activity.
 * onRequestError only closes the dialog, so the screen stays open for another try.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.urnyq.R;

import core.AsyncRunner;
import core.BaseRequestListener;
import core.LoadDataDialog;
import core.RequestError;

import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：意见反馈
 */
@SuppressLint("NewApi")
public class FeedBack extends Activity implements View.OnClickListener {

	/**
	 * Editor whose text is read and checked on each send click.
	 */
	private EditText tvFeedbackContent;

	/**
	 * Receives the reply of BaseHttp.sendFeedBack inside the request callback.
	 */
	private JSONObject josendfeedback;
	/**
	 * Built in init; sendFeedBack opens it, and either handler or onRequestError closes it.
	 */
	private LoadDataDialog loadDataDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_act);
		// Registered here and removed in onDestroy, so the two calls stay paired.
		UrunApp.getInstance().addActivity(this);
		init();
	}

	@Override
	protected void onDestroy() {
		UrunApp.getInstance().removeActivitty(this);
		super.onDestroy();
	}

	private void init() {

		// 标题title
		TextView title = (TextView) this.findViewById(R.id.tv_newlist_title);
		title.setText("意见反馈");
		// 返回主页面
		LinearLayout newreturn = (LinearLayout) this
				.findViewById(R.id.ll_newlist_return);
		newreturn.setOnClickListener(this);
		// 发送
		TextView tvSend = (TextView) this.findViewById(R.id.tv_send);
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setOnClickListener(this);

		tvFeedbackContent = (EditText) this
				.findViewById(R.id.et_feedback_content);
		tvFeedbackContent.setSelection(0);
		// Every edit sets the text color to black, whatever color the layout gave it.
		tvFeedbackContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tvFeedbackContent.setTextColor(Color.BLACK);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		loadDataDialog = new LoadDataDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_newlist_return:
			finish();
			break;
		case R.id.tv_send:
		String content=tvFeedbackContent.getText().toString();
		
			 // No saved username, or an empty one, only shows the login toast, and nothing is
			 // sent.
			 if(UrunApp.loginUser.getString("username", null)==null || UrunApp.loginUser.getString("username", null).equals("")){
				 Toast.makeText(FeedBack.this, "请先登录", Toast.LENGTH_SHORT).show();
				 
			 }else{
				 // Trimming comes first, so input such as "   " becomes "" and is refused, like
				 // the prompt text itself.
				 if(content.trim().equals("请输入您的宝贵意见") ||content.trim().equals("")||content.equals(null)){
					 Toast.makeText(FeedBack.this, "请输入您的宝贵意见", Toast.LENGTH_SHORT).show();
				 }else{
					 sendFeedBack(content);
						

				 }
				
			 }

			break;
		}
	}

	
	
	/**
	 * Created on the main thread, so messages posted from the request callback run here. Only arg1
	 * == 1 is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
			  loadDataDialog.close();
			  Toast.makeText(FeedBack.this, "发送成功", Toast.LENGTH_SHORT).show();
			  FeedBack.this.finish();
			}
		}
	};
	
	
	
	
	private void sendFeedBack(final String content) {
		// The server gets the two keys "loginId" and "content". The content goes out untrimmed, as
		// typed.
		final Bundle bundle = new Bundle();
		bundle.putString("loginId", UrunApp.loginUser.getString("username", null));
		bundle.putString("content", content);

		loadDataDialog.open();
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// The success message is posted only if sendFeedBack returns without throwing. A
				// RequestError skips it and reaches onRequestError, which closes the dialog.
				josendfeedback =  BaseHttp.sendFeedBack(bundle);
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);

			};

			// The dialog is closed before the base listener handles the error.
			public void onRequestError(RequestError e) {
				loadDataDialog.close();
				super.onRequestError(e);
			};

		});
	}

}
