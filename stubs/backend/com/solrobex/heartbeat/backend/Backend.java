// Replacement of the app's backend, which can't be had: an in-memory HTTP server answering every path the app requests.
package com.solrobex.heartbeat.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accounts, interests, likes, passes, friendships, settings and pictures live in memory, starting
 * from stubs/backend/seed.json.
 */
public class Backend {
	public static class Account {
		public String user_id, token, account = "", mobile = "", password = "", name = "", gender = "1", birthday = "", intro = "",
				latitude = "", longitude = "", locality = "", devicetoken = "", smsPhone, smsCode;
		public int age, views;
		public boolean temp, service;
		public long lastlogin = now();
		public List<String> pictures = new ArrayList<>(), tags = new ArrayList<>();
		public Map<String, String> settings = new LinkedHashMap<>();
		public Map<String, Long> liked = new LinkedHashMap<>(), friends = new LinkedHashMap<>();
		public Set<String> passed = new HashSet<>();
		/** The candidates recommend_sky's page 0 found; later pages are slices of it. */
		transient List<Account> recommended = new ArrayList<>();
		{
			settings.put("push_chat", "1");
			settings.put("push_match", "1");
			settings.put("push_apply", "1");
		}
	}

	static class Interest {
		String id, name, cid, pic;
	}

	static class Seed {
		List<Interest> categories, interests;
		List<Account> users;
		List<String[]> friends, likes;
	}

	static class Err extends RuntimeException {
		final int status;

		Err(String m, int status) {
			super(m);
			this.status = status;
		}

		Err(String m) {
			this(m, 200);
		}
	}

	static final int PAGE = 10;
	static final Pattern ARR = Pattern.compile("(.+)\\[\\d*\\]");
	/** The day of each month on which its second star sign begins; SIGNS names them from 摩羯 (early January). */
	static final int[] SIGN_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	static final String SIGNS = "摩羯水瓶双鱼白羊金牛双子巨蟹狮子处女天秤天蝎射手摩羯";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** The version settings/getversion offers; the app is versionCode 18. */
	public volatile String version = "18";
	String versionContent = "修复了一些已知问题";
	public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
	/** The address of every request, path and query, as a server's access log keeps it. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	final Map<String, Account> users = new LinkedHashMap<>();
	final Map<String, Interest> cats = new LinkedHashMap<>(), interests = new LinkedHashMap<>();
	final Map<String, byte[]> pics = new HashMap<>();
	int seq, picSeq;
	HttpServer server;

	public static Backend start(int port) throws IOException {
		Backend b = new Backend();
		File seed = new File("stubs/backend/seed.json");
		Seed s = GSON.fromJson(Files.readString(seed.toPath()), Seed.class);
		s.categories.forEach(c -> b.cats.put(c.id, c));
		s.interests.forEach(i -> b.interests.put(i.id, i));
		for (Account a : s.users) {
			a.age = ageOf(a.birthday);
			b.users.put(a.user_id, a);
			b.seq = Math.max(b.seq, Integer.parseInt(a.user_id));
		}
		s.likes.forEach(l -> b.users.get(l[0]).liked.put(l[1], now()));
		s.friends.forEach(f -> b.befriend(b.users.get(f[0]), b.users.get(f[1])));
		for (File f : new File(seed.getParentFile(), "pics").listFiles())
			b.pics.put(f.getName(), Files.readAllBytes(f.toPath()));
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b::handle);
		b.server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		b.server.start();
		return b;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The SMS code user_tmp/checktel made for this phone number (nothing is sent). */
	public synchronized String smsCode(String phone) {
		String code = null;
		for (Account a : users.values())
			if (phone.equals(a.smsPhone))
				code = a.smsCode;
		return code;
	}

	/** Adds an account beside the seeded ones, under the next user id. */
	public synchronized void add(Account a) {
		a.user_id = String.valueOf(++seq);
		users.put(a.user_id, a);
	}

	/** Serves these bytes as the package of the version (an empty one goes out chunked, with no length). */
	public synchronized void setPackage(String version, byte[] bytes) {
		pics.put("heartbeat_" + version + ".apk", bytes);
	}

	public synchronized Account user(String userId) {
		return users.get(userId);
	}

	public synchronized Set<String> friends(String userId) {
		return new LinkedHashSet<>(users.get(userId).friends.keySet());
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath().substring(1);
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new LinkedHashMap<>();
			requests.add(ex.getRequestURI().toString());
			parse(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
			if (ct.startsWith("multipart/") && bm.find())
				multipart(body, bm.group(1), p, files);
			else
				parse(new String(body, StandardCharsets.ISO_8859_1), p);
			if (path.startsWith("pics/")) {
				String n = path.substring(5).replaceAll("_(small|mid|big)$", "");
				synchronized (this) {
					out = pics.get(n);
				}
				if (out == null)
					throw new Err("图片不存在", 404);
				type = n.endsWith(".apk") ? "application/vnd.android.package-archive" : n.endsWith(".png") ? "image/png" : "image/jpeg";
			} else if (path.equals("showme")) {
				Map<String, Object> u;
				synchronized (this) {
					u = profile(target(p), null);
				}
				out = ("<html><body><img src=\"" + u.get("avatar_url") + "\"><h1>" + u.get("name") + "</h1><p>" + u.get("intro")
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				Object reply;
				synchronized (this) {
					reply = route(path, p, files);
				}
				out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Err e) {
			out = GSON.toJson(Map.of("error", e.getMessage())).getBytes(StandardCharsets.UTF_8);
			status = e.status;
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = GSON.toJson(Map.of("error", "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	Object route(String path, Map<String, String> p, Map<String, byte[]> files) {
		switch (path) {
		case "settings/getversion": {
			// The package of the offered version is kept with the pictures and served the same way.
			String apk = "heartbeat_" + version + ".apk";
			pics.putIfAbsent(apk, ("Heartbeat " + version).getBytes(StandardCharsets.UTF_8));
			return ok(m("version", version, "url", pic(apk), "content", versionContent));
		}
		case "user_tmp/getuid": {
			Account a = new Account();
			a.user_id = String.valueOf(++seq);
			a.token = UUID.randomUUID().toString().replace("-", "");
			a.temp = true;
			users.put(a.user_id, a);
			return ok(m("user_id", a.user_id, "token", a.token));
		}
		case "user/login": {
			String acc = p.getOrDefault("account", "");
			for (Account a : users.values())
				if (!a.temp && !acc.isEmpty() && (acc.equals(a.account) || acc.equals(a.mobile)) && a.password.equals(p.get("password"))) {
					a.lastlogin = now();
					xmppAccount(a);
					return ok(m("token", a.token, "user_id", a.user_id, "account", a.account));
				}
			throw new Err("账号或密码错误");
		}
		}
		Account me = users.get(p.get("user_id"));
		if (me == null || !me.token.equals(p.get("token")) || me.temp != (path.startsWith("user_tmp/") || path.equals("user_v3/register")))
			throw new Err("登录已失效，请重新登录");
		me.lastlogin = now();
		switch (path) {
		case "user_tmp/getinterests": {
			List<Object> l = new ArrayList<>();
			List<Interest> all = new ArrayList<>(interests.values());
			int beg = Integer.parseInt(p.getOrDefault("beg", "0")), num = Integer.parseInt(p.getOrDefault("num", "16"));
			for (Interest i : all.subList(Math.min(beg, all.size()), Math.min(beg + num, all.size()))) {
				Map<String, Object> t = m("interest", m("interest_id", i.id, "name", i.name, "url", pic(i.pic)));
				for (Account a : users.values())
					if (real(a) && a.tags.contains(i.id)) {
						t.put("user", m("avatar_url", avatar(a), "name", a.name, "age", "" + a.age, "location", a.locality, "gender", a.gender,
								"someinterests", tagList(a.tags)));
						break;
					}
				l.add(t);
			}
			return ok(l);
		}
		case "user_tmp/checktel": {
			String phone = p.getOrDefault("mobile", "");
			if (!phone.matches("\\d{5,}"))
				throw new Err("手机号格式不正确");
			for (Account a : users.values())
				if (!a.temp && (phone.equals(a.mobile) || phone.equals(a.account)))
					throw new Err("该手机号已注册");
			me.smsPhone = phone;
			me.smsCode = String.format("%06d", new Random().nextInt(1000000));
			return ok("");
		}
		case "user_tmp/checkcaptcha":
			if (me.smsCode == null || !me.smsCode.equals(p.get("yzcode")))
				throw new Err("验证码错误");
			me.mobile = me.smsPhone;
			return ok("");
		case "user_v3/register": {
			if (me.mobile.isEmpty())
				throw new Err("请先验证手机号");
			me.account = me.mobile;
			me.name = p.getOrDefault("name", "");
			me.birthday = p.getOrDefault("birth", "");
			me.age = ageOf(me.birthday);
			me.gender = p.getOrDefault("gender", "1");
			me.password = p.getOrDefault("password", "");
			addBase64(me, p.get("image_base64"));
			for (String t : p.getOrDefault("tag_ids", "").split(","))
				if (interests.containsKey(t) && !me.tags.contains(t))
					me.tags.add(t);
			me.temp = false;
			xmppAccount(me);
			return ok(m("token", me.token, "user_id", me.user_id, "account", me.account));
		}
		case "user/profile":
		case "user/applyuserinfo":
		case "user_v3/applyuserinfo": {
			Account t = p.containsKey("target_user_id") ? target(p) : me;
			if (t != me)
				t.views++;
			return ok(profile(t, me));
		}
		case "user/info": {
			Account t = target(p);
			return ok(m("user_id", t.user_id, "name", t.name, "avatar_url", avatar(t), "gender", t.gender));
		}
		case "user/exists":
			return ok(m("exists", taken(p.getOrDefault("name", ""), me) ? "1" : "0"));
		case "user/ad_update": {
			String acc = p.getOrDefault("account", "");
			if (acc.isEmpty() || taken(acc, me))
				throw new Err("账号已存在");
			me.account = acc;
			me.password = p.getOrDefault("password", me.password);
			me.name = p.getOrDefault("name", me.name);
			me.gender = p.getOrDefault("gender", me.gender);
			if (files.containsKey("file"))
				me.pictures.add(0, store(files.get("file")));
			return ok("");
		}
		case "user/edit": {
			me.name = p.getOrDefault("name", me.name);
			me.intro = p.getOrDefault("intro", me.intro);
			me.gender = p.getOrDefault("gender", me.gender);
			if (p.containsKey("birthday")) {
				me.birthday = p.get("birthday");
				me.age = ageOf(me.birthday);
			}
			if (p.containsKey("age") && (me.age == 0 || !p.containsKey("birthday")))
				me.age = Integer.parseInt(p.get("age"));
			files.values().forEach(b -> me.pictures.add(store(b)));
			return ok("");
		}
		case "user/location":
			me.latitude = p.getOrDefault("latitude", "").replace("null", "");
			me.longitude = p.getOrDefault("longitude", "").replace("null", "");
			me.locality = p.getOrDefault("locality", "").replace("null", "");
			return ok("");
		case "user/devicetoken":
			me.devicetoken = p.getOrDefault("devicetoken", "");
			return ok("");
		case "user/apply": {
			Account t = target(p);
			if (t == me)
				throw new Err("不能喜欢自己");
			me.liked.putIfAbsent(t.user_id, now());
			boolean match = t.liked.containsKey(me.user_id) || me.friends.containsKey(t.user_id);
			if (match)
				befriend(me, t);
			return ok(m("matched", match ? "1" : "0"));
		}
		case "user/pass":
			me.passed.add(target(p).user_id);
			return ok("");
		case "user/getapplylist": {
			List<Account> l = select(a -> a.liked.containsKey(me.user_id));
			l.sort(Comparator.comparing((Account a) -> a.liked.get(me.user_id)).reversed());
			List<Object> r = new ArrayList<>();
			for (Account a : page(l, Integer.parseInt(p.getOrDefault("page", "1")))) {
				List<String> sh = names(shared(me, a));
				r.add(m("applyuserid", a.user_id, "state", me.friends.containsKey(a.user_id) ? "1" : "0", "name", a.name,
						"intereststr", String.join(" ", sh), "addtime", date(a.liked.get(me.user_id)), "gender", a.gender, "age", "" + a.age,
						"latitude", a.latitude, "longitude", a.longitude, "avatar_url", avatar(a), "interest", sh));
			}
			return ok(r);
		}
		case "user/getapplycnt":
			return ok(m("applycnt", "" + pending(me)));
		case "user/deluserapply":
			target(p).liked.remove(me.user_id);
			return ok("");
		case "user/searchUsers": {
			String q = p.getOrDefault("userinfo", "").trim();
			List<Account> l = q.isEmpty() ? new ArrayList<>()
					: select(a -> a != me && (a.name.contains(q) || a.account.contains(q) || a.mobile.contains(q)));
			List<Object> r = new ArrayList<>();
			for (Account a : page(l, Integer.parseInt(p.getOrDefault("page", "1")))) {
				boolean like = me.liked.containsKey(a.user_id), both = me.friends.containsKey(a.user_id);
				r.add(m("user_id", a.user_id, "avatar_url", avatar(a), "gender", a.gender, "latitude", a.latitude, "longitude", a.longitude,
						"name", a.name, "age", "" + a.age, "intro", a.intro, "isLike", like, "isBothLike", both));
			}
			return ok(r);
		}
		case "user_recommendation/recommend_sky":
			return recommend(me, JsonParser.parseString(p.getOrDefault("params", "{}")).getAsJsonObject());
		case "user_friends/timelist":
		case "user_friends/getfriendsintimestamp": {
			String s = p.getOrDefault("timestamp", "");
			long ts = s.matches("\\d+") ? Long.parseLong(s) : 0;
			List<Account> l = select(a -> me.friends.containsKey(a.user_id) && me.friends.get(a.user_id) > ts);
			l.sort(Comparator.comparing((Account a) -> me.friends.get(a.user_id)).reversed());
			int pg = Integer.parseInt(p.getOrDefault("page", "-1"));
			List<Object> r = new ArrayList<>();
			for (Account a : pg < 0 ? l : page(l, pg))
				r.add(m("user_id", a.user_id, "avatar_url", avatar(a), "location", a.locality, "age", "" + a.age, "name", a.name,
						"lastlogin", ago(a.lastlogin), "gender", a.gender, "longitude", a.longitude, "latitude", a.latitude,
						"match_time", "" + me.friends.get(a.user_id), "account", a.account, "mobile", a.mobile));
			return ok(r);
		}
		case "user_friends/tagdetail": {
			List<Object> r = new ArrayList<>();
			for (Account a : select(a -> me.friends.containsKey(a.user_id) && a.tags.contains(p.get("interest_id"))))
				r.add(m("user_id", a.user_id, "name", a.name, "avatar_url", avatar(a)));
			return ok(r);
		}
		case "user_friends/remove": {
			Account t = target(p);
			me.friends.remove(t.user_id);
			t.friends.remove(me.user_id);
			me.liked.remove(t.user_id);
			t.liked.remove(me.user_id);
			return ok("");
		}
		case "user_interests/add":
		case "user_interests/remove": {
			String id = null;
			for (Interest i : interests.values())
				if (i.name.equals(p.get("name")))
					id = i.id;
			if (id == null)
				throw new Err("标签不存在");
			me.tags.remove(id);
			if (path.endsWith("add"))
				me.tags.add(id);
			return ok("");
		}
		case "interests/suggestion":
		case "interests/search": {
			String q = p.getOrDefault("name", "").trim().toLowerCase();
			List<Interest> l = new ArrayList<>();
			for (Interest i : interests.values())
				if (path.endsWith("suggestion") || !q.isEmpty() && i.name.toLowerCase().contains(q))
					l.add(i);
			l.sort(Comparator.comparing((Interest i) -> select(a -> a.tags.contains(i.id)).size()).reversed());
			List<Object> r = new ArrayList<>();
			for (Interest i : l)
				r.add(m("id", i.id, "name", i.name, "url", pic(i.pic), "cname", cats.get(i.cid).name));
			return ok(r);
		}
		case "user_settings": {
			Map<String, String> s = new LinkedHashMap<>(me.settings);
			s.put("sex_orientation", wanted(me));
			return ok(s);
		}
		case "user_settings/save":
			if (p.containsKey("push_like"))
				p.putIfAbsent("push_apply", p.get("push_like"));
			for (String k : List.of("push_chat", "sex_orientation", "push_match", "push_apply"))
				if (p.containsKey(k))
					me.settings.put(k, p.get(k));
			return ok("");
		case "user_v3/getoffmsg":
			return ok(new ArrayList<>());
		case "user_v3/getshowmeurl":
			return ok(url() + "showme?target_user_id=" + me.user_id);
		case "user_chat/report": {
			Map<String, String> r = new TreeMap<>(p);
			r.remove("token");
			reports.add(r);
			return ok("");
		}
		}
		throw new Err("未知请求", 404);
	}

	Object recommend(Account me, JsonObject q) {
		String want = str(q, "want", wanted(me)), interest = "";
		int scity = Integer.parseInt(str(q, "scity", "2")), beg = Integer.parseInt(str(q, "agebeg", "0")),
				end = Integer.parseInt(str(q, "ageend", "0"));
		boolean popular = "1".equals(str(q, "popular", "0"));
		if (q.has("interest") && q.get("interest").isJsonArray() && q.getAsJsonArray("interest").size() > 0)
			interest = q.getAsJsonArray("interest").get(0).getAsString();
		String tag = interest;
		int pg = Integer.parseInt(str(q, "page", "0"));
		if (pg == 0) {
			me.recommended = select(a -> a != me && !me.liked.containsKey(a.user_id) && !me.passed.contains(a.user_id)
					&& !me.friends.containsKey(a.user_id) && ("2".equals(want) || want.equals(a.gender))
					&& (end <= 0 || a.age >= beg && a.age <= end)
					&& (scity != 1 || me.locality.isEmpty() || me.locality.equals(a.locality))
					&& (!tag.isEmpty() ? a.tags.contains(tag) : popular || !shared(me, a).isEmpty()));
			me.recommended.sort(Comparator.comparing((Account a) -> popular ? likes(a) : shared(me, a).size()).reversed());
		}
		List<Account> l = me.recommended;
		List<Object> r = new ArrayList<>();
		for (Account a : l.subList(Math.min(pg * PAGE, l.size()), Math.min(pg * PAGE + PAGE, l.size()))) {
			List<String> sh = shared(me, a), show = sh.isEmpty() ? a.tags : sh;
			Map<String, Object> c = card(a);
			c.putAll(m("isshared", sh.isEmpty() ? "0" : "1", "sharedinterestcnt", "" + show.size(), "sharedinterests", tagList(show),
					"interestsstr", String.join(" ", names(a.tags)), "isLike", false, "stat", m("likedid", a.liked.containsKey(me.user_id) ? me.user_id : "")));
			r.add(c);
		}
		Map<String, Object> reply = ok(r);
		reply.put("hasMore", l.size() > pg * PAGE + PAGE);
		return reply;
	}

	Map<String, Object> card(Account a) {
		String time = ago(a.lastlogin);
		return m("user_id", a.user_id, "name", a.name, "gender", a.gender, "age", "" + a.age, "avatar_url", avatar(a), "account", a.account,
				"location", a.locality, "latitude", a.latitude, "longitude", a.longitude, "time", time,
				"time_and_location", (time + " " + a.locality).trim(), "intro", a.intro, "pictures", picList(a), "constellation", constellation(a.birthday));
	}

	Map<String, Object> profile(Account a, Account viewer) {
		Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
		for (String t : a.tags) {
			Interest i = interests.get(t), c = cats.get(i.cid);
			groups.computeIfAbsent(c.id, k -> m("name", c.name, "url", pic(c.pic), "data", new ArrayList<>()));
			((List<Object>) groups.get(c.id).get("data")).add(m("id", i.id, "name", i.name, "url", pic(i.pic), "shared",
					viewer != null && viewer.tags.contains(t) ? "1" : "0"));
		}
		Map<String, Object> r = card(a);
		r.putAll(m("views", "" + a.views, "applycnt", "" + likes(a), "applycnt_noread",
				"" + pending(a), "weixin_id", "", "wx_nickname", "", "interests", new ArrayList<>(groups.values())));
		return r;
	}

	/**
	 * Makes the user's account on the XMPP server that the app's settings name, with the token as password (the older
	 * LoginActivity logs in with them); goes on quietly where no XMPP server answers or the account exists.
	 */
	static void xmppAccount(Account a) {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(System.getProperty("heartbeat.xmpp.host", "127.0.0.1"),
				Integer.getInteger("heartbeat.xmpp.port", 5222), "203.0.113.10"));
		try {
			c.connect();
			c.getAccountManager().createAccount(a.user_id, a.token);
		} catch (XMPPException e) {
			// no XMPP server answers, or the account exists
		} finally {
			c.disconnect();
		}
	}

	void befriend(Account a, Account b) {
		long t = now();
		a.friends.putIfAbsent(b.user_id, t);
		b.friends.putIfAbsent(a.user_id, t);
		a.liked.putIfAbsent(b.user_id, t);
		b.liked.putIfAbsent(a.user_id, t);
	}

	Account target(Map<String, String> p) {
		Account t = users.get(p.get("target_user_id"));
		if (t == null || t.temp)
			throw new Err("用户不存在");
		return t;
	}

	boolean real(Account a) {
		return !a.temp && !a.service;
	}

	List<Account> select(Predicate<Account> f) {
		List<Account> l = new ArrayList<>();
		for (Account a : users.values())
			if (real(a) && f.test(a))
				l.add(a);
		return l;
	}

	static <T> List<T> page(List<T> l, int page) {
		int from = Math.max(0, (page - 1) * PAGE);
		return l.subList(Math.min(from, l.size()), Math.min(from + PAGE, l.size()));
	}

	boolean taken(String acc, Account me) {
		for (Account a : users.values())
			if (a != me && !a.temp && (acc.equals(a.account) || acc.equals(a.mobile)))
				return true;
		return false;
	}

	int likes(Account a) {
		return select(b -> b.liked.containsKey(a.user_id)).size();
	}

	int pending(Account a) {
		return select(b -> b.liked.containsKey(a.user_id) && !a.friends.containsKey(b.user_id)).size();
	}

	static List<String> shared(Account me, Account a) {
		List<String> l = new ArrayList<>(a.tags);
		l.retainAll(me.tags);
		return l;
	}

	List<String> names(List<String> ids) {
		List<String> l = new ArrayList<>();
		ids.forEach(t -> l.add(interests.get(t).name));
		return l;
	}

	List<Object> tagList(List<String> ids) {
		List<Object> l = new ArrayList<>();
		for (String t : ids) {
			Interest i = interests.get(t);
			l.add(m("interest_id", i.id, "name", i.name, "url", pic(i.pic)));
		}
		return l;
	}

	List<Object> picList(Account a) {
		List<Object> l = new ArrayList<>();
		a.pictures.forEach(n -> l.add(m("url", pic(n))));
		return l;
	}

	String avatar(Account a) {
		return a.pictures.isEmpty() ? "" : pic(a.pictures.get(0));
	}

	String pic(String name) {
		return url() + "pics/" + name;
	}

	String store(byte[] b) {
		String n = "up" + (++picSeq) + (b.length > 3 && b[1] == 'P' && b[2] == 'N' ? ".png" : ".jpg");
		pics.put(n, b);
		return n;
	}

	void addBase64(Account a, String b64) {
		if (b64 != null && !b64.isEmpty())
			a.pictures.add(store(Base64.getMimeDecoder().decode(b64)));
	}

	static Map<String, Object> ok(Object data) {
		return m("code", "1200", "data", data);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static String str(JsonObject q, String k, String d) {
		return q.has(k) && q.get(k).isJsonPrimitive() && !q.get(k).getAsString().isEmpty() ? q.get(k).getAsString() : d;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String date(long secs) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(secs * 1000));
	}

	static String ago(long secs) {
		long d = now() - secs;
		return d < 60 ? "刚刚" : d < 3600 ? d / 60 + "分钟前" : d < 86400 ? d / 3600 + "小时前" : d / 86400 + "天前";
	}

	/** A birthday given as a timestamp (seconds or milliseconds) or as y-M-d text; null when unknown. */
	static LocalDate birthDate(String birth) {
		try {
			if (birth.matches("-?\\d+")) {
				long v = Long.parseLong(birth);
				return Instant.ofEpochSecond(Math.abs(v) > 100000000000L ? v / 1000 : v).atZone(ZoneId.systemDefault()).toLocalDate();
			}
			return LocalDate.parse(birth.split(" ")[0], DateTimeFormatter.ofPattern("y-M-d"));
		} catch (RuntimeException e) {
			return null;
		}
	}

	static int ageOf(String birth) {
		LocalDate d = birthDate(birth);
		return d == null ? 0 : Period.between(d, LocalDate.now()).getYears();
	}

	/** The star sign (星座) of a birthday; "" when unknown. */
	static String constellation(String birth) {
		LocalDate d = birthDate(birth);
		if (d == null)
			return "";
		int m = d.getMonthValue() - 1, sign = d.getDayOfMonth() < SIGN_START[m] ? m : m + 1;
		return SIGNS.substring(2 * sign, 2 * sign + 2) + "座";
	}

	/** The wanted sex: the one saved, else the other one than the account's gender. */
	static String wanted(Account a) {
		return a.settings.getOrDefault("sex_orientation", "0".equals(a.gender) ? "1" : "0");
	}

	static void parse(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty())
				put(p, dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	/** Repeated keys such as tag_ids[0], tag_ids[1] are joined with commas under tag_ids. */
	static void put(Map<String, String> p, String k, String v) {
		Matcher a = ARR.matcher(k);
		if (a.matches())
			p.merge(a.group(1), v, (x, y) -> x + "," + y);
		else
			p.put(k, v);
	}

	/** Percent-decodes UTF-8; raw bytes (chars below 256) and raw characters pass through. */
	static String dec(String s) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			int c = s.codePointAt(i);
			if (c == '+')
				o.write(' ');
			else if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
				o.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 256)
				o.write(c);
			else {
				o.writeBytes(new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8));
				i += Character.charCount(c) - 1;
			}
		}
		return o.toString(StandardCharsets.UTF_8);
	}

	static void multipart(byte[] b, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		for (int i = indexOf(b, d, 0), j; i >= 0 && (j = indexOf(b, d, i + d.length)) >= 0; i = j) {
			int s = i + d.length + 2, h = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s);
			String head = new String(b, s, h - s, StandardCharsets.UTF_8);
			byte[] v = Arrays.copyOfRange(b, h + 4, j - 2);
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			if (n.find()) {
				if (head.contains("filename="))
					files.put(n.group(1), v);
				else
					put(p, n.group(1), new String(v, StandardCharsets.UTF_8));
			}
		}
	}

	static int indexOf(byte[] b, byte[] d, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - d.length; i++) {
			for (int k = 0; k < d.length; k++)
				if (b[i + k] != d[k])
					continue outer;
			return i;
		}
		return -1;
	}
}
