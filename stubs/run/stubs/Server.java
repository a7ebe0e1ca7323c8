// Stands in for the app's statistics/news server (BaseHttp.URL), its user/update server
// (BaseHttp.USERURL, ApiConfig.updateUrl) and the WeChat and Weibo web APIs the app calls.
// Every answer is computed from the data file server.json (stubs/data) and the calls so far.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local HTTP server on a loopback port picked by the system, built from server.json and
 * answering every path through answer(); users, feedback, crash reports and WeChat tokens live
 * only in memory, so each start begins again from the data file, and the WeChat and Weibo routes
 * check only the few fields shown below, not the app credentials the public APIs require.
 */
public class Server {
	static final String JSON = "application/json; charset=utf-8";
	/** Index names as the app spells them, and their keys in the data. */
	static final String[] KEYS = { "Negative", "Opinion", "Government" };
	static final int TODAY = 7;

	record Reply(int code, String type, byte[] body) {
	}

	record Topic(int id, String word, String place, int heat) {
	}

	final JSONObject data;
	final List<JSONObject> cities = new ArrayList<>();
	final Map<Integer, Topic> topics = new LinkedHashMap<>();
	final List<Topic> national = new ArrayList<>();
	final Map<String, String> users = new LinkedHashMap<>();
	final List<Map<String, String>> feedback = new ArrayList<>();
	final List<Map<String, String>> crashes = new ArrayList<>();
	/**
	 * Tokens are never removed here, so each stays valid for the life of this server, unlike
	 * WeChat's access tokens, which lapse after the 7200 seconds given as expires_in.
	 */
	final Set<String> wxTokens = ConcurrentHashMap.newKeySet();
	volatile int versionCode;
	volatile String versionName;
	final HttpServer http;

	public static Server start() {
		try (InputStream in = Server.class.getResourceAsStream("/server.json")) {
			return new Server(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("server.json", e);
		}
	}

	Server(JSONObject d) throws IOException, JSONException {
		data = d;
		JSONArray a = d.getJSONArray("cities");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			cities.add(c);
			// city topics: 100 + city * 10 + word
			JSONArray w = c.getJSONArray("words");
			for (int j = 0; j < w.length(); j++)
				put(new Topic(100 + i * 10 + j, w.getString(j), c.getString("name"), 0));
		}
		JSONObject n = d.getJSONObject("national");
		a = n.getJSONArray("topics");
		for (int i = 0; i < a.length(); i++) {
			Topic t = new Topic(i + 1, a.getJSONArray(i).getString(0), n.getString("place"), a.getJSONArray(i).getInt(1));
			put(t);
			national.add(t);
		}
		national.sort(Comparator.comparingInt(t -> -t.heat()));
		a = d.getJSONArray("users");
		for (int i = 0; i < a.length(); i++)
			users.put(a.getJSONObject(i).getString("loginId"), a.getJSONObject(i).getString("loginPwd"));
		JSONObject v = d.getJSONObject("version");
		setVersion(v.getInt("versionCode"), v.getString("versionName"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	void put(Topic t) {
		topics.put(t.id(), t);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The version on offer at checkapp!check.action. */
	public void setVersion(int versionCode, String versionName) {
		this.versionCode = versionCode;
		this.versionName = versionName;
	}

	/** Feedback received: loginId, content. */
	public synchronized List<Map<String, String>> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Crash reports received: every query parameter (imei, imsi, model, brand, sdk, release, error). */
	public synchronized List<Map<String, String>> crashReports() {
		return new ArrayList<>(crashes);
	}

	/** Registered users, loginId to password (the demo users of the data file first). */
	public synchronized Map<String, String> users() {
		return new LinkedHashMap<>(users);
	}

	void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			r = answer(ex.getRequestURI().getPath().substring(1), query(ex.getRequestURI().getRawQuery()));
		} catch (Exception e) {
			r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		if (r == null)
			r = new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.sendResponseHeaders(r.code(), r.body().length);
		ex.getResponseBody().write(r.body());
		ex.close();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					q.put(dec(p.substring(0, i)), dec(p.substring(i + 1)));
			}
		return q;
	}

	static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static Reply json(int code, Object o) {
		return new Reply(code, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Reply json(Object o) {
		return o == null ? null : json(200, o);
	}

	synchronized Reply answer(String path, Map<String, String> q) throws Exception {
		JSONObject c = city(q.get("city"));
		switch (path) {
		case "GetIndexHome":
			return c == null ? null : json(indexHome(c));
		case "GetHotWord2":
			return c == null ? null : json(hotWords(c, num(q.get("top"), 12)));
		case "GetIndexRank":
			return c == null ? null : json(ranks(c, q.get("type")));
		case "GetIndexTrend":
			return c == null ? null : json(trend(c));
		case "GetPmRank":
			return c == null ? null : json(air(c));
		case "GetNewsList2":
			return json(news(topics.get(num(q.get("topicid"), -1))));
		case "GetArticle":
			String t = article(num(q.get("id"), -1));
			return t == null ? null : new Reply(200, "text/plain; charset=utf-8", t.getBytes(StandardCharsets.UTF_8));
		case "UserManager/useract!saveUserInfo.action":
			return json(register(q.get("loginId"), q.get("loginPwd")));
		case "UserManager/useract!checkLoginId.action":
			return json(blank(q.get("loginId")) ? result(400, "账号不能为空")
					: users.containsKey(q.get("loginId")) ? result(200, "账号已经存在") : result(201, "该账号可以使用"));
		case "UserManager/useract!login.action":
			String pwd = users.get(q.get("loginId"));
			return json(pwd == null ? result(404, "账号不存在")
					: pwd.equals(q.get("loginPwd")) ? result(200, "登录成功") : result(401, "密码错误"));
		case "UserManager/feedact!saveFeedBack.action":
			return json(saveFeedBack(q));
		case "AplicationUpdate/checkapp!check.action":
			return json(new JSONObject().put("versionCode", versionCode).put("versionName", versionName)
					.put("describe", data.getJSONObject("version").getString("describe")));
		case "AplicationUpdate/download.action":
			return new Reply(200, "application/vnd.android.package-archive", apk());
		case "AplicationUpdate/errorlog!feedBackError.action":
			crashes.add(q);
			System.out.println("[crash report] " + q.get("model") + ": " + q.get("error").split("\n", 2)[0]);
			return json(result(200, "已收到错误报告"));
		case "sns/oauth2/access_token":
			return json(wxToken(q));
		case "sns/userinfo":
			return json(wxUser(q.get("access_token"), q.get("openid")));
		case "2/users/show.json":
			return weiboUser(q.get("uid"), q.get("access_token"));
		}
		JSONObject av = data.getJSONObject("avatars");
		String name = path.startsWith("avatar/") && path.endsWith(".png") ? path.substring(7, path.length() - 4) : "";
		if (av.has(name))
			return new Reply(200, "image/png", png(Integer.parseInt(av.getString(name), 16), 64));
		return null;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	JSONObject city(String name) throws JSONException {
		for (JSONObject c : cities)
			if (c.getString("name").equals(name))
				return c;
		return null;
	}

	// ---- indices ----

	static double v(JSONObject c, String key, int day) throws JSONException {
		return c.getJSONArray(key.toLowerCase(Locale.ROOT)).getDouble(day);
	}

	/** 1 + the number of cities among `in` with a higher value that day. */
	int rank(JSONObject c, String key, int day, boolean sameProvince) throws JSONException {
		int r = 1;
		for (JSONObject o : cities)
			if ((!sameProvince || o.getString("province").equals(c.getString("province")))
					&& v(o, key, day) > v(c, key, day))
				r++;
		return r;
	}

	/** Per cent change from a to b, 4 decimals. */
	static String pct(double a, double b) {
		String s = String.format(Locale.ROOT, "%.4f", (b - a) / a * 100);
		return s.equals("-0.0000") ? "0.0000" : s;
	}

	JSONObject indexHome(JSONObject c) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : KEYS) {
			int today = rank(c, k, TODAY, false), before = rank(c, k, TODAY - 1, false);
			o.put(k, v(c, k, TODAY));
			o.put(k + "Difference", pct(v(c, k, TODAY - 1), v(c, k, TODAY)));
			o.put(k + "Tendency", today < before ? 1 : today == before ? 2 : 3);
			o.put(k + "Rank", today);
			o.put(k + "ProvinceRank", rank(c, k, TODAY, true));
		}
		return o;
	}

	JSONArray ranked(String key, String province) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : cities)
			if (province == null || o.getString("province").equals(province))
				l.add(o);
		l.sort(Comparator.comparingDouble(o -> {
			try {
				return -v(o, key, TODAY);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}));
		JSONArray a = new JSONArray();
		for (JSONObject o : l)
			a.put(new JSONObject().put("city", o.getString("name")).put("index", v(o, key, TODAY)));
		return a;
	}

	static JSONArray slice(JSONArray a, int from) throws JSONException {
		JSONArray r = new JSONArray();
		from = Math.max(0, from);
		for (int i = from; i < Math.min(a.length(), from + 5); i++)
			r.put(a.get(i));
		return r;
	}

	JSONObject ranks(JSONObject c, String type) throws JSONException {
		if (!"opinion".equals(type) && !"negative".equals(type) && !"government".equals(type))
			return null;
		JSONArray all = ranked(type, null);
		int at = rank(c, type, TODAY, false) - 1;
		return new JSONObject().put("Global", slice(all, 0))
				.put("Level", slice(ranked(type, c.getString("province")), 0))
				.put("Province", slice(all, Math.min(at - 2, all.length() - 5)));
	}

	JSONObject trend(JSONObject c) throws JSONException {
		JSONObject o = new JSONObject();
		DateTimeFormatter f = DateTimeFormatter.ofPattern("MM-dd");
		LocalDate today = LocalDate.now();
		String[][] names = { { "Synthesis", "opinion" }, { "Government", "government" }, { "Negative", "negative" } };
		for (String[] n : names) {
			JSONArray t = new JSONArray();
			for (int d = TODAY - 6; d <= TODAY; d++)
				t.put(new JSONObject().put("day", today.minusDays(TODAY - d).format(f)).put("index", v(c, n[1], d)));
			o.put(n[0], new JSONObject().put("difference", pct(v(c, n[1], TODAY - 6), v(c, n[1], TODAY))).put("trends", t));
		}
		return o;
	}

	static JSONObject air(JSONObject c) throws JSONException {
		int aqi = c.getJSONArray("air").getInt(0);
		String[] levels = { "优", "良", "轻度污染", "中度污染", "重度污染", "严重污染" };
		int l = aqi <= 200 ? Math.max(0, (aqi - 1) / 50) : aqi <= 300 ? 4 : 5;
		return new JSONObject().put("Aqi", aqi).put("Level", levels[l]).put("Pollutant", c.getJSONArray("air").getString(1));
	}

	// ---- hot words and news ----

	static JSONArray words(List<Topic> l, int n) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; i < n && i < l.size(); i++)
			a.put(new JSONObject().put("word", l.get(i).word()).put("TopicID", l.get(i).id()));
		return a;
	}

	JSONObject hotWords(JSONObject c, int top) throws JSONException {
		List<Topic> mine = new ArrayList<>();
		for (Topic t : topics.values())
			if (t.place().equals(c.getString("name")))
				mine.add(t);
		// both lists are JSON strings holding the arrays
		return new JSONObject().put("全国", words(national, top).toString()).put(c.getString("name"), words(mine, mine.size()).toString());
	}

	/** Topic t has 2 or 3 news items; item n's article id is t.id * 10 + n. */
	static int count(Topic t) {
		return 2 + t.id() % 2;
	}

	String fill(String s, Topic t, int n) throws JSONException {
		return s.replace("{w}", t.word()).replace("{c}", t.place()).replace("{s}", source(t, n));
	}

	String source(Topic t, int n) throws JSONException {
		JSONArray s = data.getJSONArray("sources");
		return s.getString((t.id() + n) % s.length());
	}

	JSONArray news(Topic t) throws JSONException {
		if (t == null)
			return null;
		JSONArray a = new JSONArray();
		long hour = System.currentTimeMillis() / 3600000 * 3600000;
		for (int n = 0; n < count(t); n++)
			a.put(new JSONObject().put("id", t.id() * 10 + n)
					.put("title", fill(data.getJSONArray("titles").getString(n), t, n))
					.put("groupName", source(t, n))
					.put("time", "/Date(" + (hour - (1 + t.id() % 12 + n * 9) * 3600000L) + ")/"));
		return a;
	}

	/** Paragraphs joined by the two characters backslash and n. */
	String article(int id) throws JSONException {
		Topic t = topics.get(id / 10);
		if (id < 0 || t == null || id % 10 >= count(t))
			return null;
		JSONArray p = data.getJSONArray("articles").getJSONArray(id % 10);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < p.length(); i++)
			b.append(i > 0 ? "\\n" : "").append(fill(p.getString(i), t, id % 10));
		return b.toString();
	}

	// ---- users, feedback, update ----

	static JSONObject result(int code, String message) throws JSONException {
		return new JSONObject().put("questionResult", new JSONObject().put("statusCode", code).put("message", message));
	}

	JSONObject register(String id, String pwd) throws JSONException {
		if (blank(id) || blank(pwd))
			return result(400, "账号和密码不能为空");
		if (users.containsKey(id))
			return result(300, "账号已经存在");
		users.put(id, pwd);
		return result(200, "注册成功");
	}

	JSONObject saveFeedBack(Map<String, String> q) throws JSONException {
		if (blank(q.get("loginId")))
			return result(401, "请先登录");
		if (blank(q.get("content")))
			return result(400, "反馈内容不能为空");
		feedback.add(q);
		return result(200, "反馈成功");
	}

	/** The package on offer: a zip holding a manifest entry. */
	byte[] apk() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			z.write(("<manifest package=\"com.evtelin.urnyq\" versionCode=\"" + versionCode + "\" versionName=\""
					+ versionName + "\"/>\n").getBytes(StandardCharsets.UTF_8));
		}
		return b.toByteArray();
	}

	// ---- WeChat and Weibo ----

	static JSONObject wxError(int code, String msg) throws JSONException {
		return new JSONObject().put("errcode", code).put("errmsg", msg);
	}

	/**
	 * WeChat checks appid and secret and takes each code only once; this ignores appid and secret,
	 * accepts any non-blank code any number of times, and always hands out the one openid from the
	 * data file.
	 */
	JSONObject wxToken(Map<String, String> q) throws JSONException {
		if (blank(q.get("code")))
			return wxError(40029, "invalid code");
		if (!"authorization_code".equals(q.get("grant_type")))
			return wxError(40002, "invalid grant_type");
		String token = "wx-at-" + UUID.randomUUID();
		wxTokens.add(token);
		return new JSONObject().put("access_token", token).put("expires_in", 7200)
				.put("refresh_token", "wx-rt-" + UUID.randomUUID())
				.put("openid", data.getJSONObject("wechat").getString("openid")).put("scope", "snsapi_userinfo");
	}

	/**
	 * Token and openid are checked separately here, so any issued token works with the data file's
	 * openid, whereas WeChat ties each token to the user it was issued for.
	 */
	JSONObject wxUser(String token, String openid) throws JSONException {
		JSONObject w = data.getJSONObject("wechat");
		if (token == null || !wxTokens.contains(token))
			return wxError(40001, "invalid credential, access_token is invalid or not latest");
		if (!w.getString("openid").equals(openid))
			return wxError(40003, "invalid openid");
		JSONObject u = new JSONObject(w.toString());
		u.remove("avatar");
		return u.put("headimgurl", base() + "avatar/" + w.getString("avatar") + ".png").put("privilege", new JSONArray());
	}

	/**
	 * Weibo's users/show also takes screen_name in place of uid and returns many more fields; here
	 * only uid is looked up, the token must equal the single one in the data file, and only the
	 * fields below come back.
	 */
	Reply weiboUser(String uid, String token) throws JSONException {
		JSONObject w = data.getJSONObject("weibo");
		if (!w.getString("token").equals(token))
			return json(400, new JSONObject().put("error", "invalid_access_token").put("error_code", 21332).put("request", "/2/users/show.json"));
		if (!w.getString("uid").equals(uid))
			return json(400, new JSONObject().put("error", "User does not exists!").put("error_code", 20003).put("request", "/2/users/show.json"));
		String img = base() + "avatar/" + w.getString("avatar") + ".png";
		return json(new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid)
				.put("screen_name", w.getString("screen_name")).put("name", w.getString("screen_name"))
				.put("location", w.getString("location")).put("description", w.getString("description"))
				.put("gender", w.getString("gender")).put("profile_image_url", img).put("avatar_large", img));
	}

	/** A square PNG of one colour. */
	static byte[] png(int rgb, int size) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + size * 3];
			for (int x = 0; x < size; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < size; y++)
				z.write(row);
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(o, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(o, "IDAT", raw.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return b.toByteArray();
	}

	static void chunk(DataOutputStream o, String type, byte[] d) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(d);
		o.writeInt(d.length);
		o.write(t);
		o.write(d);
		o.writeInt((int) crc.getValue());
	}
}
