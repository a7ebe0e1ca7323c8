/*
 * Hosts the Home fragment for one city and keeps the title bar, side menu and share button in step
 * with it. The city comes from the launching intent or the saved setting at creation, and from the
 * city-management screen on later resumes. Home reports through the shared handler when the share
 * button may be enabled. Login results arrive through onActivityResult and switch the user header
 * between logged-in and logged-out looks, setting statusFlag as they do.
 */
package activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.urnyq.R;
import com.evtelin.urnyq.wxapi.WXEntryActivity;

import core.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主页面: the Home fragment for the chosen city, with the side menu in a drawer.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Static, so it stays reachable without a reference to this activity; it is reassigned on each
	 * onCreate.
	 */
	public static DrawerLayout mDrawerLayout;
	/** Logged in or not. */
	public static boolean statusFlag = false;
	private BaseFragment home;
	private String cityName;
	private TextView tvCity;
	private ImageView ivUserhead;
	private TextView tvUsername;

	/** arg1 5: Home has shown the city's data, so it can be shared. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 5) {
				findViewById(R.id.iv_main_share).setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so UrunApp holds this activity only while it
		// exists.
		UrunApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The menu is JSON text stored under "jsonmenu"; with nothing stored, "[]" gives an empty
		// menu, and malformed text leaves the list without an adapter.
		try {
			((ListView) findViewById(R.id.main_menuList)).setAdapter(new MenuListAdapter(this,
					new JSONArray(UrunApp.jsonMenu.getString("jsonmenu", "[]")), handler));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The order of choice is the "cityname" extra, then the saved "contry" setting, then 广州.
		cityName = getIntent().getStringExtra("cityname");
		if (cityName == null) {
			cityName = getSharedPreferences("setting", MODE_PRIVATE).getString("contry", "广州");
		}
		tvCity = (TextView) findViewById(R.id.city);
		tvCity.setText(cityName);
		tvCity.setOnClickListener(this);
		findViewById(R.id.iv_menu).setOnClickListener(this);
		View share = findViewById(R.id.iv_main_share);
		share.setOnClickListener(this);
		// Stays disabled until the handler receives arg1 5, so a tap can't capture a page that has
		// no data yet.
		share.setEnabled(false);
		ivUserhead = (ImageView) findViewById(R.id.iv_userhead);
		ivUserhead.setOnClickListener(this);
		tvUsername = (TextView) findViewById(R.id.tv_username);
		tvUsername.setOnClickListener(this);
		showUser(UrunApp.loginUser.getBoolean("status", false));

		// Home gets the same handler so it can enable sharing; replace swaps out any fragment
		// already in the container.
		home = Home.getInstance(handler, cityName);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_home, home).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A city tapped in city management: show that row of the citylist table.
		if (CityManagement.adapterViewId != -1) {
			// adapterViewId is a row index into this query's result; an index past the end is
			// ignored rather than thrown on.
			List<String> cities = new DBHelper(this, "urun").query("select city_name from citylist");
			if (CityManagement.adapterViewId < cities.size()) {
				cityName = cities.get(CityManagement.adapterViewId);
				tvCity.setText(cityName);
				home.show(cityName);
			}
			// Reset in both cases so a chosen city is applied only once, not on every later
			// resume.
			CityManagement.adapterViewId = -1;
		}
	}

	@Override
	protected void onDestroy() {
		UrunApp.getInstance().removeActivitty(this);
		super.onDestroy();
	}

	private void showUser(boolean in) {
		statusFlag = in;
		ivUserhead.setBackgroundResource(in ? R.drawable.userhead : R.drawable.nologin_userhead);
		tvUsername.setText(in ? UrunApp.loginUser.getString("username", "") : "立即登录");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login answers 1 (Weibo, WeChat) and 2 (account) when logged in, 3 when logged out.
		if (resultCode == 1 || resultCode == 2) {
			showUser(true);
		} else if (resultCode == 3) {
			showUser(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			mDrawerLayout.openDrawer(Gravity.LEFT);
			break;
		case R.id.city:
			Intent manage = new Intent(this, CityManagement.class);
			manage.putExtra("currenCity", cityName);
			startActivity(manage);
			break;
		case R.id.iv_userhead:
		case R.id.tv_username:
			// Request code 0; the answer is read from resultCode in onActivityResult.
			startActivityForResult(new Intent(this, Login.class), 0);
			break;
		case R.id.iv_main_share:
			share();
			break;
		}
	}

	/** Saves a picture of the screen as urnyq/pic/<img>.png and opens the share screen. */
	private void share() {
		// The time in milliseconds names the file and is also passed on as "img", so both sides
		// use the same name.
		String img = String.valueOf(System.currentTimeMillis());
		View root = getWindow().getDecorView();
		// The bitmap has the decor view's size, so the whole window is drawn into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File(Environment.getExternalStorageDirectory(), "urnyq/pic");
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, img + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			// Any failure creating the file or writing it shows the exception's message and stops
			// before the share screen opens.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, WXEntryActivity.class);
		intent.putExtra("city", cityName);
		intent.putExtra("img", img);
		startActivity(intent);
	}
}
