/*
 * Feeds the side menu list, one row per JSON object in the array. Each object uses the keys
 * "menuname", "icon" (a drawable resource id) and "address" (a class name given to Class.forName).
 * Rows react to raw touch events. Releasing "版本更新" runs an update check through UpdateManager with
 * the handler passed in. Releasing "首页" only closes the drawer. Releasing any other entry closes
 * the drawer and starts the class named by its address for a result. getLinkpage is a separate
 * helper that appends empty query parameters.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.urnyq.R;

import core.AsyncRunner;
import core.AsyncRunner.RequestListener;
import core.RequestError;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import update.UpdateManager;

public class MenuListAdapter extends BaseAdapter {

	private JSONArray mJsonArray;

	private LayoutInflater listInflater;

	private Activity mContext;
	private Handler mhandler;
	public static int curSelect = 0;

	public MenuListAdapter(Activity context, JSONArray jsonArray,
			Handler handler) {
		this.mContext = context;
		mJsonArray = jsonArray;
		mhandler = handler;

		listInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return mJsonArray.length();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		// Returns null when the position holds no JSON object.
		JSONObject o = null;
		try {
			o = mJsonArray.getJSONObject(position);
		} catch (JSONException e) {
		}

		return o;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row holder is created once per inflated row and stored as its tag, so recycled rows
		// skip findViewById.
		ListItemsView listItemsView = null;

		if (convertView == null) {
			listItemsView = new ListItemsView();
			convertView = listInflater.inflate(R.layout.menu_list_item, null);

			listItemsView.menuIcon = (ImageView) convertView
					.findViewById(R.id.menuIcon);
			listItemsView.menuText = (TextView) convertView
					.findViewById(R.id.menuText);

			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}
		try {

			// The "设置" row hides its icon, and every other row shows the drawable from "icon".
			if (!mJsonArray.getJSONObject(position).getString("menuname")
					.equals("设置")) {
				listItemsView.menuIcon.setBackgroundResource(mJsonArray
						.getJSONObject(position).getInt("icon"));
				listItemsView.menuIcon.setVisibility(View.VISIBLE);
			} else {
				listItemsView.menuIcon.setVisibility(View.GONE);
			}


			listItemsView.menuText.setText(mJsonArray.getJSONObject(position)
					.getString("menuname"));
			listItemsView.menuIcon.setBackgroundResource(mJsonArray
					.getJSONObject(position).getInt("icon"));
			listItemsView.menuText.setText(mJsonArray.getJSONObject(position)
					.getString("menuname"));

			// The listener is replaced on each bind and captures this position, so a recycled row
			// always acts for the entry it currently shows.
			convertView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionevent) {

					// DOWN darkens the row. UP restores #3e3e3e and acts on the entry. MOVE leaves
					// the row as it is. Any other action, such as CANCEL, restores the color
					// without acting.
					if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
						view.setBackgroundColor(Color.BLACK);
					} else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
						try {
							view.setBackgroundColor(Color.parseColor("#3e3e3e"));
							if (mJsonArray.getJSONObject(position)
									.getString("menuname").equals("版本更新")) {
								checkVersion();
							} else {
								MainActivity.mDrawerLayout.closeDrawer(Gravity.LEFT);
								if (!mJsonArray.getJSONObject(position)
										.getString("menuname").equals("首页")) {
									Intent intent = new Intent();
									try {
										// Class.forName resolves the "address" string. Failures to
										// find the class or the key are swallowed.
										intent.setClass(mContext, Class.forName(mJsonArray.getJSONObject(position).getString("address")));
									} catch (ClassNotFoundException e) {
									} catch (JSONException e) {
									}
									// The row index is passed under the key "positoin", and
									// receivers must read that exact key.
									intent.putExtra("positoin", position);
									mContext.startActivityForResult(intent, 0);
								}
							}
						

						} catch (JSONException e) {
							Toast.makeText(mContext, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}

					}

					else if (motionevent.getAction() == MotionEvent.ACTION_MOVE) {

					} else {
						view.setBackgroundColor(Color.parseColor("#3e3e3e"));
					}

					// Returning true consumes every event, which keeps the row receiving the later
					// MOVE and UP events.
					return true;
				}
			});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return convertView;
	}

	public final class ListItemsView {
		public ImageView menuIcon;
		public TextView menuText;
	}

	/**
	 * Fetches JSON from ApiConfig.updateUrl plus ApiConfig.check and passes it to
	 * UpdateManager.checkUpdate with the adapter's handler and the tag "menulistadapter". JSON and
	 * request errors show a toast.
	 */
	void checkVersion() {
		AsyncRunner.HttpGet(new RequestListener() {

			@Override
			public void onRequesting() throws RequestError, JSONException {
				JSONObject json;
				try {
					json = BaseHttp.httpGet(BaseHttp.build_api(
							ApiConfig.updateUrl + ApiConfig.check, null));
					UpdateManager um = new UpdateManager(mContext);
					um.checkUpdate(mhandler, json, "menulistadapter");
				} catch (JSONException e) {
					Toast.makeText(mContext, "获取更新异常！！", Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				} catch (RequestError e) {
					Toast.makeText(mContext, "获取更新异常！！", Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			}

			@Override
			public void onReading() {

			}

			@Override
			public void onDone() {

			}

			@Override
			public void onRequestError(RequestError e) {

			}
		});
	}

	/**
	 * Appends empty username and visitverify parameters. For example, "a?x=1" becomes
	 * "a?x=1&username=&visitverify=".
	 */
	public static String getLinkpage(String url) {

		StringBuffer urldata = new StringBuffer();
		urldata.append(url);
		urldata.append("&");
		urldata.append("username=");
		urldata.append("&");
		urldata.append("visitverify=");

		return urldata.toString();

	}
}
