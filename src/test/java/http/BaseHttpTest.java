package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Bundle;

import core.RequestError;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Server;

@RunWith(RobolectricTestRunner.class)
public class BaseHttpTest {
	Server server;

	@Before
	public void start() {
		server = Server.start();
		// Both base URLs point at the loopback server.
		BaseHttp.URL = BaseHttp.USERURL = server.base();
	}

	@After
	public void stop() {
		server.stop();
	}

	static Bundle args(String... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2)
			b.putString(kv[i], kv[i + 1]);
		return b;
	}

	/** Runs the call and returns the message of the RequestError it must throw. */
	static String error(Call c) throws Exception {
		try {
			c.run();
		} catch (RequestError e) {
			return e.getMessage();
		}
		// fail throws, so the return below only satisfies the compiler.
		fail("no RequestError");
		return null;
	}

	interface Call {
		void run() throws Exception;
	}

	@Test
	public void statisticsErrors() throws Exception {
		// A city unknown to the server gives a different message than an unreachable server.
		assertEquals("连接失败", error(() -> BaseHttp.getIndexHome(args("city", "火星"))));
		assertEquals("无法连接服务,请刷新重试！",
				error(() -> BaseHttp.httpGet2(BaseHttp.URL + ApiConfig.getNewsList + "?topicid=99999")));
		int port;
		// The port is freed before use, so nothing listens on it and the connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		BaseHttp.URL = "http://127.0.0.1:" + port + "/";
		assertEquals("无法连接服务,请刷新重试！", error(() -> BaseHttp.getIndexHome(args("city", "合肥"))));
	}

	@Test
	public void postReadsUtf8AndReportsBadAnswers() throws Exception {
		// no parameters: an empty form goes out, and the Chinese answer reads whole
		assertEquals("账号不能为空", BaseHttp.http_Post(BaseHttp.USERURL + ApiConfig.checkLoginid, new Bundle())
				.getJSONObject("questionResult").getString("message"));
		// an article is plain text, not JSON; http_Post2 reads Base64, which a JSON answer isn't
		assertEquals("服务异常或返回格式有误", error(() -> BaseHttp.http_Post(BaseHttp.URL + ApiConfig.getArticle + "?id=10", null)));
		// The same checkLoginid answer that http_Post reads is not Base64, so http_Post2 must
		// reject it.
		assertEquals("服务异常或返回格式有误", error(() -> BaseHttp.http_Post2(BaseHttp.USERURL + ApiConfig.checkLoginid, null)));
	}

	@Test
	public void userErrors() throws Exception {
		assertEquals("密码错误", error(() -> BaseHttp.login(args("loginId", "demo", "loginPwd", "wrong"))));
		assertEquals("账号不存在", error(() -> BaseHttp.login(args("loginId", "nobody", "loginPwd", "x"))));
		assertEquals("账号已经存在", error(() -> BaseHttp.register(args("loginId", "测试账号", "loginPwd", "x"))));
		// Registering a taken id leaves the stored password as it was.
		assertEquals("test123", server.users().get("测试账号"));
		// checkLoingId answers when the id is taken and throws when it is free
		BaseHttp.checkLoingId(args("loginId", "demo"));
		assertEquals("该账号可以使用", error(() -> BaseHttp.checkLoingId(args("loginId", "newcomer"))));
	}
}
