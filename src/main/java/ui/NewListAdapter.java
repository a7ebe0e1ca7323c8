/*
 * Feeds a list from a JSON array of news objects, reading title, groupName and time from each. The
 * time is formatted as local date and time when it is in the /Date(ms)/ form.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtelin.urnyq.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of a hot word's news: title, group and time.
 */
public class NewListAdapter extends BaseAdapter {
	private JSONArray news;
	private LayoutInflater inflater;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public NewListAdapter(JSONArray news, Context context) {
		this.news = news;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array shows as an empty list instead of throwing.
		return news == null ? 0 : news.length();
	}

	@Override
	public Object getItem(int position) {
		return news.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given and only inflates when there is none.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.newlist_item, parent, false);
		}
		JSONObject jo = news.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(jo
				.optString("title"));
		((TextView) convertView.findViewById(R.id.tv_author)).setText(jo
				.optString("groupName"));
		((TextView) convertView.findViewById(R.id.tv_time))
				.setText(time(jo.optString("time")));
		return convertView;
	}

	// "/Date(ms)/" as NewList reads it; anything else is shown as it came.
	private String time(String t) {
		try {
			// "/Date(" is 6 characters and ")/" is 2, so "/Date(1000)/" yields 1000 ms.
			return format.format(new Date(Long.parseLong(t.substring(6,
					t.length() - 2))));
		} catch (RuntimeException e) {
			// A string that is too short or has no number throws a runtime exception and is shown
			// unchanged.
			return t;
		}
	}
}
