/*
 * Checks the main screen against what the test server answers when asked directly through ask.
 * Home's three pages are reached by swiping home_srollview left: the index overview, then the
 * rankings, then the trends. Values shown as whole numbers are compared after half-up rounding,
 * and some cases feed Home's data and methods directly to test edge cases the server does not
 * give. The side menu cases run each menu item in turn, including the update check with the
 * server's version raised.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtelin.urnyq.R;

import core.DBHelper;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen: Home's three pages and the side menu. */
public class HomeTest extends AppTest {

	static String rounded(double d) {
		// Rounds half up to a whole number: 49.5 gives 50 and 49.4 gives 49.
		return new BigDecimal(d).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
	}

	@Test
	public void indexOverviewShowsServerValues() throws Exception {
		main();
		JSONObject index = ask("GetIndexHome", "city", "合肥");
		String negative = rounded(index.getDouble("Negative"));
		assertEquals(negative, text("tv_negative"));
		int n = Integer.parseInt(negative);
		// Colour bands for the negative index: 15 is green, 35 yellow, 63 orange (255, 102, 0),
		// and 80 or more red.
		int colour = n < 20 ? Color.GREEN : n < 50 ? Color.YELLOW : n < 80 ? Color.rgb(255, 102, 0) : Color.RED;
		assertEquals(colour, ((TextView) phone.find("tv_negative")).getCurrentTextColor());
		assertEquals("全国排名：" + index.getInt("OpinionRank"), text("tv_comprehensive_rankall"));
		assertEquals("全省排名：" + index.getString("GovernmentProvinceRank"), text("tv_government_rank"));
		assertEquals(home().formateRate(index.getString("GovernmentDifference")) + "%", text("tv_government_trend"));
		// The city's share data is saved as a three-entry array whose first entry carries the
		// negative rank.
		JSONArray share = new JSONArray(UrunApp.jsonShareIndex.getString("合肥", ""));
		assertEquals(3, share.length());
		assertEquals(index.getInt("NegativeRank"), share.getJSONObject(0).getInt("rank"));
	}

	@Test
	public void municipalityHidesProvinceRank() {
		// A municipality hides the province rank but keeps the national one; showing Hefei
		// afterwards brings the province rank back.
		phone("北京", true).launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("cityname", "北京"));
		assertEquals(View.INVISIBLE, phone.front().findViewById(R.id.tv_government_rank).getVisibility());
		assertEquals(View.VISIBLE, phone.find("tv_government_rankall").getVisibility());
		home().show("合肥");
		phone.settle();
		assertEquals(View.VISIBLE, phone.front().findViewById(R.id.tv_government_rank).getVisibility());
	}

	@Test
	public void hotWordsPageAndOpenNews() throws Exception {
		main();
		String first = text("tv_hotword1");
		phone.tap("homt_img_hotword_revolution");
		// Each tap moves to the next page of hot words, and the third tap returns to the first, so
		// there are three pages.
		assertNotEquals(first, text("tv_hotword1"));
		phone.tap("homt_img_hotword_revolution");
		phone.tap("homt_img_hotword_revolution");
		assertEquals(first, text("tv_hotword1"));
		// The city's twelve words; element 3 is expected in tv_hotword10, and tapping it opens
		// NewList with that word's TopicID.
		JSONArray city = new JSONArray(ask("GetHotWord2", "city", "合肥", "top", "12").getString("合肥"));
		assertEquals(city.getJSONObject(3).getString("word"), text("tv_hotword10"));
		phone.tap("tv_hotword10");
		assertFront(NewList.class);
		assertEquals(city.getJSONObject(3).getString("TopicID"), phone.front().getIntent().getStringExtra("topicid"));
	}

	@Test
	public void rankTabsFetchTheirType() throws Exception {
		main();
		phone.swipe("home_srollview", "left");
		// Kept to prove the national chart is rebuilt, not reused, after the tab tap.
		View before = ((ViewGroup) phone.find("in_contrast_v3_national_bar_charts_layout")).getChildAt(0);
		phone.tap("ic_v3_1_government_index");
		assertEquals(Color.RED, ((TextView) phone.find("ic_v3_1_tv_government_index")).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) phone.find("ic_v3_1_tv_negative_index")).getCurrentTextColor());
		// The negative ranking already fetched stays equal to what the server returns for that
		// type.
		assertEquals(ask("GetIndexRank", "city", "合肥", "type", "negative").toString(), home().negative.toString());
		assertNotSame(before, ((ViewGroup) phone.find("in_contrast_v3_national_bar_charts_layout")).getChildAt(0));
		assertEquals(1, ((ViewGroup) phone.find("in_contrast_v3_bar_near_charts_layout")).getChildCount());
	}

	@Test
	public void trendTabsSwitchLine() throws Exception {
		main();
		// Sharing is enabled as soon as Home has passed its trend on, before any page is opened.
		assertTrue("Home reported its trend to the main screen", phone.find("iv_main_share").isEnabled());
		phone.swipe("home_srollview", "left");
		phone.swipe("home_srollview", "left");
		JSONObject trend = ask("GetIndexTrend", "city", "合肥");
		JSONArray days = trend.getJSONObject("Synthesis").getJSONArray("trends");
		// Entry 6 is the seventh day, the one shown on this page.
		assertEquals(rounded(days.getJSONObject(6).getDouble("index")), text("home2_tv_temperature"));
		phone.tap("ll_home2_negative");
		assertEquals("负面指数", text("home2_tv_top"));
		JSONObject negative = trend.getJSONObject("Negative");
		assertEquals(rounded(negative.getJSONArray("trends").getJSONObject(6).getDouble("index")), text("home2_tv_temperature"));
		assertEquals(home().formateRate(negative.getString("difference")) + "%", text("tv_trend_home2_negative"));
	}

	@Test
	public void trendOfMoreOrNoDays() throws Exception {
		main();
		JSONObject trend = ask("GetIndexTrend", "city", "合肥");
		JSONObject negative = trend.getJSONObject("Negative");
		// Adds an eighth day with 12.4, fed to Home directly; it shows 12, so the last entry is
		// shown, not entry 6.
		negative.getJSONArray("trends").put(new JSONObject().put("day", "12-14").put("index", 12.4));
		home().jsonindexTrendData = trend;
		home().showTrend(R.id.ll_home2_negative);
		assertEquals("12", text("home2_tv_temperature"));
		// With no days at all the value shown stays as it was.
		negative.put("trends", new JSONArray());
		home().showTrend(R.id.ll_home2_negative);
		assertEquals("12", text("home2_tv_temperature"));
	}

	@Test
	public void helpPopUpOpensAndCloses() {
		main();
		phone.tap("ll_question2");
		assertTrue(text("tv_questiontext").startsWith("综合指数是"));
		phone.tap("ll_question");
		// Tapping the other question area closes the help pop-up.
		assertNull(phone.popup());
	}

	@Test
	public void airQualityKeptForCity() throws Exception {
		main();
		JSONObject pm = ask("GetPmRank", "city", "合肥");
		// The air quality answer is stored in Hefei's citylist row.
		Map<String, String> row = new DBHelper(phone.front(), "urun").queryPM("select * from citylist where city_name='合肥'");
		assertEquals(pm.getString("Aqi"), row.get("aqi"));
		assertEquals(pm.getString("Level"), row.get("level"));
		assertEquals(pm.getString("Pollutant"), row.get("pollutant"));
	}

	@Test
	public void sideMenuItems() {
		main();
		phone.tap("iv_menu");
		assertTrue(MainActivity.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
		// Item 0 only shuts the drawer; 1 opens IndexExplain, 2 opens FeedBack, 3 runs the update
		// check.
		phone.tap("main_menuList", 0);
		assertFalse(MainActivity.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
		phone.tap("iv_menu");
		phone.tap("main_menuList", 1);
		assertFront(IndexExplain.class);
		phone.back();
		phone.tap("iv_menu");
		phone.tap("main_menuList", 2);
		assertFront(FeedBack.class);
		phone.back();
		phone.tap("iv_menu");
		phone.tap("main_menuList", 3);
		assertEquals("已经是最新版本", toast());
		// With the server's version code raised to 2, the check from the menu shows the notice
		// dialog instead of the toast.
		phone.server.setVersion(2, "1.1");
		phone.tap("main_menuList", 3);
		assertEquals("发现新版本，是否立即更新？", text("message"));
	}

	@Test
	public void loginResultsSetHeader() {
		main();
		phone.tap("iv_menu");
		// The user head in the menu opens Login.
		phone.tap("iv_userhead");
		phone.type("et_login_name", "demo");
		phone.type("et_login_pwd", "demo123");
		phone.tap("tv_login");
		assertTrue(MainActivity.statusFlag);
		assertEquals("demo", text("tv_username"));
		// Tapping the name opens the account screen, whose tv_exit logs out and restores the login
		// prompt.
		phone.tap("tv_username");
		phone.tap("tv_exit");
		assertFalse(MainActivity.statusFlag);
		assertEquals("立即登录", text("tv_username"));
	}
}
