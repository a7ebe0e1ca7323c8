/*
 * Shows one news article, with the title, author and time taken from the starting intent and the
 * body fetched by id. getArticle turns the spinner on and runs the request on AsyncRunner. The
 * callback stores the text and posts code 1, and the handler then stops the spinner and renders
 * the text through showContent. A pull-to-refresh runs getArticle again with the same id.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.urnyq.R;

import core.AsyncRunner;
import core.BaseRequestListener;
import core.RequestError;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONException;

public class NewDetails extends Activity implements View.OnClickListener {

	String id;
	/**
	 * Blocks a second refresh while one is queued; it is reset as soon as getArticle returns.
	 */
	private boolean isRefresh = false;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView content;
	/**
	 * Raw text written by the request callback and read by the handler; showContent formats its
	 * own copy, so this field keeps the unformatted text.
	 */
	String article;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				swipeRefreshLayout.setRefreshing(false);
				showContent(article);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UrunApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newdetails);
		((TextView) findViewById(R.id.tv_newlist_title)).setText("新闻");
		// 初始化控件
		TextView newTitle = (TextView) findViewById(R.id.tv_newtitle);
		TextView newAuthor = (TextView) findViewById(R.id.tv_newauthor);
		TextView newTime = (TextView) findViewById(R.id.tv_newtime);
		content = (TextView) findViewById(R.id.tv_newcontent);
		// 返回按钮初始化
		LinearLayout newreturn = (LinearLayout) findViewById(R.id.ll_newlist_return);
		newreturn.setOnClickListener(this);
		// 刷新按钮初始化
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_details);
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (!isRefresh) {
							isRefresh = true;
							// The spinner stays until the answer has been shown.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									getArticle(id);
									isRefresh = false;
								}
							});
						}

					}

				});

		Intent intent = getIntent();
		newTitle.setText(intent.getStringExtra("title"));
		newAuthor.setText(intent.getStringExtra("author"));
		newTime.setText(intent.getStringExtra("time"));
		// The id must be read before the first getArticle and before any refresh, because both
		// send it as the id parameter.
		id = intent.getStringExtra("id");

		getArticle(id);
	}
	@Override
	protected void onDestroy(){
		UrunApp.getInstance().removeActivitty(this);
		super.onDestroy();
	}
	public void getArticle(String id) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		swipeRefreshLayout.setRefreshing(true);
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// build_api joins the base URL, the getArticle path and the id from the bundle;
				// the string body is stored before the message is posted, so the handler sees it.
				article = BaseHttp.httpGet3(BaseHttp.build_api(BaseHttp.URL
						+ ApiConfig.getArticle, bundle));
				android.os.Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				// On failure only the spinner stops, and the text shown stays as it was.
				swipeRefreshLayout.setRefreshing(false);
				super.onRequestError(e);
			}
		});
	}

	/**
	 * A full-width stop followed by two whitespace characters, and each literal backslash-n pair,
	 * become a line break plus eight non-breaking spaces, and the whole text gets the same indent;
	 * for example, "A。  B" renders A。 and then B on an indented new line.
	 */
	private void showContent(String article) {
		article = article.replaceAll("。\\s\\s",
				"。<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		article = article.replaceAll("\\\\n",
				"<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		content.setText(Html
				.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
						+ article));
	}

	@Override
	public void onClick(View v) {
		// Only the return row registers this listener, so any click closes the page.
		finish();
	}

}
