/*
 * Lists the news items for one topic and opens a chosen item in NewDetails. The topic id arrives
 * as the topicid extra. getNewsList turns the spinner on, fetches a JSON array on AsyncRunner,
 * stores it in newListja and posts code 1, after which the handler builds a new adapter and stops
 * the spinner. Pull-to-refresh repeats the fetch, guarded by isRefresh. A tap copies id, title,
 * groupName and a formatted time from the chosen entry into the intent.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evtelin.urnyq.R;

import core.AsyncRunner;
import core.BaseRequestListener;
import core.RequestError;

import http.ApiConfig;
import http.BaseHttp;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.NewListAdapter;

public class NewList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	String hotwordid;
	private ListView listView;
	private NewListAdapter adapter;
	private boolean isRefresh = false;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Replaced by each fetch; onItemClick indexes it by list position, which lines up because the
	 * adapter is built from this same array.
	 */
	JSONArray newListja;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				// A new adapter is set for each result instead of updating the old one, so the
				// list shows exactly the latest array.
				adapter = new NewListAdapter(newListja, NewList.this);
				listView.setAdapter(adapter);
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UrunApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newlist);
		// 刷新控件初始化
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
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
									getNewsList(hotwordid);
									isRefresh = false;
								}
							});
						}

					}

				});

		listView = (ListView) findViewById(R.id.newlist_view);
		LinearLayout newreturn = (LinearLayout) findViewById(R.id.ll_newlist_return);
		newreturn.setOnClickListener(this);

		Intent intent = this.getIntent();
		hotwordid = intent.getStringExtra("topicid");
		getNewsList(hotwordid);

		listView.setOnItemClickListener(this);

	}
	@Override
	protected void onDestroy(){
		UrunApp.getInstance().removeActivitty(this);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, NewDetails.class);
		try {
			// If a key is missing, getString throws; the catch only prints it, and NewDetails
			// still starts with whatever extras were already set.
			JSONObject jo = newListja.getJSONObject(position);
			intent.putExtra("id", jo.getString("id"));
			intent.putExtra("title", jo.getString("title"));
			intent.putExtra("author", jo.getString("groupName"));
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Drops the first six and the last two characters and parses the rest as epoch
			// milliseconds, so a value such as /Date(1400000000000)/ leaves 1400000000000. The
			// result is formatted in the device's default time zone, and a non-numeric remainder
			// throws a NumberFormatException that this catch does not handle.
			String d = jo.getString("time").substring(6,
					jo.getString("time").length() - 2);
			Date date = new Date(Long.parseLong(d));
			intent.putExtra("time", format.format(date));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}

	public void getNewsList(String wordid) {
		Bundle bundle = new Bundle();
		bundle.putString("topicid", wordid);
		swipeRefreshLayout.setRefreshing(true);
		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				// httpGet2 yields the JSONArray for the topic; it is stored before the message is
				// posted, so the handler reads the new array.
				newListja = BaseHttp.httpGet2(BaseHttp.build_api(
						BaseHttp.URL + ApiConfig.getNewsList, bundle));
				android.os.Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				// On failure the spinner stops and the previous list stays.
				swipeRefreshLayout.setRefreshing(false);
				super.onRequestError(e);
			}
		});
	}

}
