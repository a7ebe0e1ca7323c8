/*
 * Drives the app's start-up under different phone conditions: a located city, no location fix, no
 * network, an unreadable version answer and a newer version. Each test places the phone and
 * launches LoadingAct, except the first, which calls main(). It then checks the front activity, a
 * toast or dialog, the stored settings, the local citylist table and intents sent outside the app.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.evtelin.urnyq.R;

import com.sun.net.httpserver.HttpServer;

import core.DBHelper;

import http.ApiConfig;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start-up: locate, store the city, ask the version, open the main screen. */
public class StartTest extends AppTest {

	@Test
	public void locatedCityOpensMainScreen() throws Exception {
		main();
		assertFront(MainActivity.class);
		assertEquals("合肥", text("city"));
		SharedPreferences settings = phone.front().getSharedPreferences("setting", 0);
		// The located city is stored in the "setting" preferences under this key, spelled as
		// written.
		assertEquals("合肥", settings.getString("contry", null));
		assertTrue(settings.getBoolean("netState", false));
		// The citylist table holds exactly one row, the located city.
		assertEquals("[合肥]", new DBHelper(phone.front(), "urun").query("select city_name from citylist").toString());
		JSONArray menu = new JSONArray(UrunApp.jsonMenu.getString("jsonmenu", ""));
		assertEquals(4, menu.length());
		assertEquals("activity.IndexExplain", menu.getJSONObject(1).getString("address"));
	}

	@Test
	public void noFixUsesDefaultCity() {
		// A null city means no location fix, so the app warns with a toast and goes on with its
		// default city.
		phone(null, true).launch(LoadingAct.class);
		assertEquals("定位失败!将使用默认城市", toast());
		assertFront(MainActivity.class);
		assertEquals("广州", text("city"));
	}

	@Test
	public void noNetworkAsksToExit() {
		phone("合肥", false).launch(LoadingAct.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noNetworkandWifi), text("message"));
		phone.press("退出");
		assertTrue(phone.ended());
	}

	@Test
	public void unreadableVersionAnswerGoesOn() throws Exception {
		phone("合肥", true);
		// Port 0 lets the system pick a free port. The page answers every path with HTML instead
		// of a version answer, and start-up must still reach the main screen.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", ex -> {
			byte[] b = "<html>维护中</html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		page.start();
		// This line must come after phone(...), because the Phone constructor points updateUrl at
		// its own Server. In the other order this address would be overwritten.
		ApiConfig.updateUrl = "http://127.0.0.1:" + page.getAddress().getPort() + "/";
		phone.launch(LoadingAct.class);
		// The page stops only after launch returns, because launch settles the app until it is
		// quiet.
		page.stop(0);
		assertFront(MainActivity.class);
	}

	@Test
	public void newerVersionLaterGoesOn() {
		phone("合肥", true).server.setVersion(2, "1.1");
		phone.launch(LoadingAct.class);
		assertEquals("软件更新", text("alertTitle"));
		phone.press("以后再说");
		assertFront(MainActivity.class);
	}

	@Test
	public void newerVersionDownloadsAndInstalls() {
		phone("合肥", true).server.setVersion(2, "1.1");
		phone.launch(LoadingAct.class);
		phone.press("立即更新");
		// The installer is no activity in this app, so its intent is recorded in outside. Its data
		// is the path of the downloaded package file, which must not be empty.
		Intent install = phone.outside.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}
}
