/*
 * Builds the city picker's adapter from ContryList. The outer list has one row per province, and
 * each row holds a four-column grid of that province's cities. The same click listener goes to
 * every grid, and so does the long-click listener when one is given. Each grid is given an
 * explicit height so all of its cities show inside the list row. Provinces and city arrays are
 * matched by index, so getProvince()[i] names the row whose cities are getContryList().get(i).
 */
package core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.urnyq.R;

/**
 * The city picker's list: one row per province of ContryList, each row a grid of its cities. A
 * tap on a city reaches the click listener with the cell, which holds contries_grid_item_tv.
 */
public class LVGV {
	private static final int COLUMNS = 4;
	private final Context context;
	private final LayoutInflater inflater;
	private final AdapterView.OnItemClickListener onItemClickListener;
	private final AdapterView.OnItemLongClickListener onItemLongClickListener;
	private final ContryList contryList = new ContryList();

	public LVGV(Context context, AdapterView.OnItemClickListener onItemClickListener,
			AdapterView.OnItemLongClickListener onItemLongClickListener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.onItemClickListener = onItemClickListener;
		this.onItemLongClickListener = onItemLongClickListener;
		// The lists must be filled before any adapter call reads them.
		contryList.init();
	}

	public ListView getListView(View container) {
		ListView listView = (ListView) container.findViewById(R.id.contries_gv_contries);
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return contryList.getProvince().length;
			}

			public Object getItem(int position) {
				return contryList.getProvince()[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are inflated fresh on every call instead of reusing convertView, so each
				// row gets a new grid and adapter.
				View row = inflater.inflate(R.layout.lv_gv_contries_sliding_lv_item, parent, false);
				((TextView) row.findViewById(R.id.province_name)).setText(contryList.getProvince()[position]);
				GridView grid = (GridView) row.findViewById(R.id.contries_gv);
				String[] cities = contryList.getContryList().get(position);
				grid.setNumColumns(COLUMNS);
				grid.setAdapter(new ArrayAdapter<String>(context, R.layout.contries_gv_item,
						R.id.contries_grid_item_tv, cities));
				grid.setOnItemClickListener(onItemClickListener);
				// The long-click listener may be null; it is then left unset on the grid.
				if (onItemLongClickListener != null) {
					grid.setOnItemLongClickListener(onItemLongClickListener);
				}
				// A grid inside a list row shows only its first line unless it is given the
				// height of all its rows.
				View cell = inflater.inflate(R.layout.contries_gv_item, grid, false);
				// One sample cell measured with no limits gives the natural height of a grid row.
				cell.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// The row count is rounded up: 10 cities in 4 columns give (10 + 3) / 4 = 3 rows.
				int rows = (cities.length + COLUMNS - 1) / COLUMNS;
				grid.getLayoutParams().height = rows * (cell.getMeasuredHeight() + grid.getVerticalSpacing());
				return row;
			}
		});
		return listView;
	}
}
