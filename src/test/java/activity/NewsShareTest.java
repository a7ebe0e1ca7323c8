/*
 * Opens news lists and articles, the share screen and the plain screens, and checks what they show
 * against what the server returns. Article time and text layout are rebuilt here the way the
 * screen should format them. Sharing is checked by its toasts, by the intent sent out of the app
 * and by the shared picture being removed on return.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.evtelin.urnyq.wxapi.WXEntryActivity;

import http.BaseHttp;

/** News and articles, sharing, and the plain screens. */
public class NewsShareTest extends AppTest {

	@Test
	public void newsListArticleAndRefresh() throws Exception {
		phone("合肥", true);
		// Uses the first topic of the national list, so the test does not depend on the city's
		// words.
		String topic = new JSONArray(ask("GetHotWord2", "city", "合肥", "top", "12").getString("全国"))
				.getJSONObject(0).getString("TopicID");
		phone.launch(new Intent(RuntimeEnvironment.getApplication(), NewList.class).putExtra("topicid", topic));
		// The news list the screen shows, fetched directly for comparison.
		JSONArray news = BaseHttp.httpGet2(BaseHttp.URL + "GetNewsList2?topicid=" + topic);
		ListView list = (ListView) phone.find("newlist_view");
		assertEquals(news.length(), list.getCount());
		Object adapter = list.getAdapter();
		phone.swipe("swipe_container", "down");
		// Lets the refresh run to its end, which sets a new adapter.
		phone.pass(6);
		assertNotSame(adapter, list.getAdapter());
		phone.tap("newlist_view", 0);
		assertFront(NewDetails.class);
		JSONObject first = news.getJSONObject(0);
		assertEquals(first.getString("title"), text("tv_newtitle"));
		assertEquals(first.getString("groupName"), text("tv_newauthor"));
		// Removing every non-digit leaves the millisecond count, which is then formatted in the
		// screen's pattern.
		String ms = first.getString("time").replaceAll("\\D", "");
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(ms))), text("tv_newtime"));
		String article = text("tv_newcontent");
		// Eight no-break spaces start the article and every line after a newline, which is how
		// paragraphs are indented.
		String indent = "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";
		assertTrue(article.startsWith(indent));
		assertTrue("paragraphs are indented", article.contains("\n" + indent));
	}

	@Test
	public void shareFromMainScreen() {
		main();
		phone.tap("iv_main_share");
		assertFront(WXEntryActivity.class);
		// The share screen saves a picture of the main screen under urnyq/pic, named by the img
		// extra.
		File picture = new File(android.os.Environment.getExternalStorageDirectory(), "urnyq/pic/"
				+ phone.front().getIntent().getStringExtra("img") + ".png");
		assertTrue(picture.length() > 0);
		assertTrue(text("cb_share_opinion").contains("今日 合肥 负面指数"));
		phone.tap("ll_share_weibo");
		assertEquals("分享成功", toast());
		phone.tap("ll_share_weixin");
		assertEquals(RuntimeEnvironment.getApplication().getString(com.evtelin.urnyq.R.string.errcode_success), toast());
		// Sharing to moments leaves the app: the first outgoing intent targets the WeChat timeline
		// screen and carries the picture.
		phone.tap("ll_share_pyq");
		Intent timeline = phone.outside.get(0);
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
		assertEquals(Uri.fromFile(picture), timeline.getParcelableExtra(Intent.EXTRA_STREAM));
		phone.tap("ll_newlist_return");
		assertFront(MainActivity.class);
		// Returning from the share screen deletes the saved picture.
		assertFalse(picture.exists());
	}

	@Test
	public void plainScreensShowAndReturn() {
		phone("合肥", true).launch(IndexExplain.class);
		assertTrue(text("tv_government_index").contains("政务指数"));
		phone.tap("ll_newlist_return");
		assertTrue(phone.ended());
		// IndexExplain and ShareList close through their return button; Setup and Message are
		// closed with back.
		phone.launch(ShareList.class);
		assertEquals("转发", text("tv_newlist_title"));
		phone.tap("ll_newlist_return");
		assertTrue(phone.ended());
		phone.launch(Setup.class);
		phone.back();
		phone.launch(Message.class);
		phone.back();
		assertTrue(phone.ended());
	}
}
