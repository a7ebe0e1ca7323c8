/*
 * Drives the account screens through taps and typing and checks what they show, what the test
 * server stores and what UrunApp.loginUser holds. Registration is checked field by field, so each
 * wrong entry must give its own toast in a fixed order. Login results are read from the result
 * code each screen finishes with: 1 after Weibo or WeChat, 2 after registering, 3 after logging
 * out. Static state such as MainActivity.statusFlag and Login.wxFlag is set by hand where a case
 * depends on it.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import core.AccessTokenKeeper;
import core.BPUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.evtelin.urnyq.wxapi.WXEntryActivity;

/** Register, log in and out (account, Weibo, WeChat), feedback, Mine and exit. */
public class AccountTest extends AppTest {

	/** Opens Register from Login; gives the Login screen. */
	Activity register() {
		// Hefei with network on; tapping tv_register on Login opens the registration form, and
		// Login is returned so its result can be checked.
		Activity login = phone("合肥", true).launch(Login.class);
		phone.tap("tv_register");
		return login;
	}

	/**
	 * Fills all four fields and then taps tv_register, which on the form submits it, so every call
	 * produces one check result.
	 */
	void fill(String name, String pwd, String pwd2, String code) {
		phone.type("et_register_name", name);
		phone.type("et_register_pwd", pwd);
		phone.type("et_register_pwd2", pwd2);
		phone.type("et_registration_code", code);
		phone.tap("tv_register");
	}

	@Test
	public void registerChecksInOrder() {
		register();
		// Each call below corrects one more field, so the next rule in order fails: a name of one
		// character, a name with a space, a password starting with a digit, a confirmation that
		// differs, and finally a stale code.
		fill("a", "1abc", "x", "");
		assertEquals("账号名太短或太长，只允许2-18个字符", toast());
		fill("a b", "1abc", "x", "");
		assertEquals("账号只能包含中文、英文、数字、下划线等字符", toast());
		fill("新用户_1", "1abc", "x", "");
		assertEquals("密码以字母开头，长度在5-12之间，只能包含字符、数字和下划线", toast());
		fill("新用户_1", "abc12", "abc13", "");
		assertEquals("密码确认和第一次输入不一致", toast());
		// Keeps the current code, then taps the image to get a new one, so entering the kept code
		// at the end must be refused.
		String code = BPUtil.getInstance().getCode();
		phone.tap("iv_registration_code");
		assertNotEquals(code, BPUtil.getInstance().getCode());
		fill("新用户_1", "abc12", "abc12", code);
		assertEquals("验证码输入不正确，点击图片切换验证码", toast());
	}

	@Test
	public void leavingNameFieldChecksId() {
		register();
		phone.type("et_register_name", "demo");
		// Typing into the password field takes focus off the name field, which is what sends the
		// name to the server for the check.
		phone.type("et_register_pwd", "");
		assertEquals("账号已经存在，请重新填写。", toast());
		phone.type("et_register_name", "newbie");
		phone.type("et_register_pwd", "");
		assertEquals("该账号可以使用", toast());
	}

	@Test
	public void registeredUserLogsIn() {
		Activity login = register();
		// All entries valid with the current code: the server stores the password under the new
		// name and the user is logged in right away.
		fill("newbie", "abc12", "abc12", BPUtil.getInstance().getCode());
		assertEquals("abc12", phone.server.users().get("newbie"));
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());
		// Result code 2 is how Login reports a login that came through registration.
		assertEquals(2, shadowOf(login).getResultCode());
		assertEquals("register", UrunApp.loginUser.getString("type", ""));
		assertEquals("newbie", UrunApp.loginUser.getString("username", ""));
	}

	@Test
	public void accountLoginAndLogout() {
		phone("合肥", true).launch(Login.class);
		phone.tap("tv_login");
		assertEquals("账号不能为空", toast());
		phone.type("et_login_name", "demo");
		phone.tap("tv_login");
		assertEquals("密码不能为空", toast());
		phone.type("et_login_pwd", "wrong");
		phone.tap("tv_login");
		assertEquals("密码错误", toast());
		// While a login is already marked active, a correct password is still refused.
		MainActivity.statusFlag = true;
		phone.type("et_login_pwd", "demo123");
		phone.tap("tv_login");
		assertEquals("已有账号登录，请先注销登录", toast());
		MainActivity.statusFlag = false;
		phone.tap("tv_login");
		assertTrue(UrunApp.loginUser.getBoolean("status", false));
		assertEquals("demo123", UrunApp.loginUser.getString("password", ""));
		// Opening Login again while logged in shows the stored name and offers tv_exit, which logs
		// out with result code 3 and removes the stored name.
		Activity login = phone.launch(Login.class);
		assertEquals("demo", text("et_login_name"));
		phone.tap("tv_exit");
		assertEquals(3, shadowOf(login).getResultCode());
		assertFalse(UrunApp.loginUser.contains("username"));
	}

	@Test
	public void weiboLogin() {
		Activity login = phone("合肥", true).launch(Login.class);
		phone.tap("ll_login_weibo");
		// Weibo login finishes Login with result code 1, stores the token's uid and saves an
		// avatar file whose path is kept under uri.
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		assertEquals("2000001", AccessTokenKeeper.readAccessToken(login).getUid());
		assertEquals("weibo", UrunApp.loginUser.getString("type", ""));
		assertEquals("微博测试用户", UrunApp.loginUser.getString("username", ""));
		assertTrue(new File(UrunApp.loginUser.getString("uri", "")).length() > 0);
	}

	@Test
	public void weChatLogin() {
		// The flag is static, so it is cleared before the tap that must set it.
		Login.wxFlag = false;
		Activity login = phone("合肥", true).launch(Login.class);
		phone.tap("ll_login_weixin");
		assertTrue(Login.wxFlag);
		assertEquals("weixin", UrunApp.loginUser.getString("type", ""));
		assertEquals("微信测试用户", UrunApp.loginUser.getString("username", ""));
		assertTrue(new File(UrunApp.loginUser.getString("uri", "")).length() > 0);
		phone.tap("ll_newlist_return");
		// The WeChat login also ends with result code 1, given when the user returns from the
		// screen.
		assertEquals(1, shadowOf(login).getResultCode());
	}

	@Test
	public void feedbackNeedsLoginAndText() {
		Activity feedback = phone("合肥", true).launch(FeedBack.class);
		phone.type("et_feedback_content", "很好用");
		phone.tap("tv_send");
		// Sending needs a stored username before the text is even looked at.
		assertEquals("请先登录", toast());
		UrunApp.loginUser.edit().putString("username", "demo").commit();
		// A lone space counts as empty text.
		phone.type("et_feedback_content", " ");
		phone.tap("tv_send");
		assertEquals("请输入您的宝贵意见", toast());
		phone.type("et_feedback_content", "很好用");
		phone.tap("tv_send");
		assertEquals("发送成功", toast());
		assertTrue(feedback.isFinishing());
		assertEquals("很好用", phone.server.feedback().get(0).get("content"));
		assertEquals("demo", phone.server.feedback().get(0).get("loginId"));
	}

	@Test
	public void mineMenuAutoLoginAndLinks() {
		phone("合肥", true);
		// Credentials and status are stored before launch, so Mine logs in on its own and shows
		// the name with the logout button visible.
		UrunApp.loginUser.edit().putString("username", "demo").putString("password", "demo123")
				.putBoolean("status", true).commit();
		phone.launch(Mine.class);
		assertEquals("demo", text("tv_username"));
		assertEquals(View.VISIBLE, phone.find("tv_exit").getVisibility());
		phone.tap("iv_menu");
		assertTrue(BaseMenuActivity.scrollView.menuOut);
		assertEquals(View.VISIBLE, phone.find("mask").getVisibility());
		// Tapping the mask over the page shuts the menu again.
		phone.tap("mask");
		assertFalse(BaseMenuActivity.scrollView.menuOut);
		UrunApp.loginUser.edit().putString("username", "测试账号").putString("password", "test123").commit();
		// Pulling down to refresh reloads the user from the stored values, so the changed name
		// appears.
		phone.swipe("swipe_mine", "down");
		assertEquals("测试账号", text("tv_username"));
		Class<?>[] opened = { Setup.class, Message.class, Mine.class, IndexExplain.class };
		String[] rows = { "ll_mine_setup", "ll_mine_message", "ll_mine_share", "ll_mine_index_explain" };
		for (int i = 0; i < rows.length; i++) {
			phone.tap(rows[i]);
			assertFront(opened[i]);
			// The share row keeps Mine in front, so only the other rows need a back press.
			if (opened[i] != Mine.class)
				phone.back();
		}
		phone.tap("tv_exit");
		assertEquals("立即登录", text("tv_username"));
		assertFalse(UrunApp.loginUser.getBoolean("status", false));
	}

	@Test
	public void backAsksThenExitsEverything() {
		phone("合肥", true).launch(Mine.class);
		phone.tap("iv_menu");
		// With the menu out, back shuts the menu instead of leaving.
		phone.back();
		assertFalse(BaseMenuActivity.scrollView.menuOut);
		phone.tap("ll_mine_index_explain");
		phone.back();
		// The first back leaves IndexExplain; the second, on Mine itself, asks for confirmation,
		// and confirming ends the app.
		phone.back();
		assertEquals("确定要退出吗?", text("message"));
		phone.press("退出");
		assertTrue(phone.ended());
	}
}
