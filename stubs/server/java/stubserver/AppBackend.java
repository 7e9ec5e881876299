package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static stubserver.Api.BAD_PARAM;
import static stubserver.Api.LOGIN_REQUIRED;
import static stubserver.Api.NOT_FOUND;
import static stubserver.Api.SIGN_EXPIRED;
import static stubserver.Api.TOKEN_INVALID;
import static stubserver.Api.WRONG_CODE;
import static stubserver.Api.WRONG_STATE;
import static stubserver.Api.need;
import static stubserver.Api.obj;

/**
 * Stand-in for the app's backend (part of the stand-in for the app's servers; gaps/knight.md §6):
 * users, SMS codes, sessions, profiles, favourites, skills, the home, category and nearby lists and
 * the "my" page, kept in memory; orders, payments, ratings and notices are in {@link AppOrders}.
 * Seeded at start from stubs/server/data (seed.json, categories.json, cities.json). Tests and ./run
 * read and change the state through the public methods.
 */
public final class AppBackend {

	static final String SERVICE = "www.service.example", APP_SERVER = "www.appserver.example",
			APP_HOST = "www.app-host.example", APP_SERVICE = "www.app-service.example";
	/** Items per page of every paged list (mbook). */
	public static final int PAGE = 4;
	/** Nearby lists people within this many km. */
	static final double NEARBY_KM = 50;
	/** Web hosts that get the login cookies. */
	private static final String[] COOKIE_DOMAINS = {"www.app.example", "www.app-host.example", "www.service.example"};

	public static final class Place {
		public double lat, lng;
		public String city = "";
	}

	public static final class User {
		public String userId, mobile = "", uname = "", avatar = "", city = "";
		public int sex, birthday, role, auth;
		public double lat, lng;
		public boolean official, online;
		public List<String> images = new ArrayList<>(), certifications = new ArrayList<>();
		/** The session: the sign requests must carry, and the token that renews it. */
		public String sign = "", token = "";
		/** Ids of the users this user likes, oldest first. */
		public final Set<String> likes = new LinkedHashSet<>();
		/** Tags sellers gave this user as a buyer. */
		public final List<String> tags = new ArrayList<>();
	}

	public static final class Skill {
		public String skillId, userId, title = "", unit = "", desc = "", region = "", city = "";
		public int type;
		public double price, lat, lng;
		public List<String> images = new ArrayList<>();
		public boolean deleted;
		/** Buyers' ratings: {rate, uname, avatar, content}. */
		public final List<Map<String, Object>> evaluations = new ArrayList<>();
	}

	/** The shape of stubs/server/data/seed.json. */
	static final class Seed {
		Place location;
		List<Map<String, String>> banners;
		List<String> buyerTags;
		List<SeedUser> users;
	}

	static final class SeedUser {
		String mobile, uname, avatar, city;
		int sex, birthday;
		double lat, lng;
		boolean official, online;
		List<String> images, certifications;
		List<Skill> skills;
	}

	static final class Category {
		String categoryId, title, icon;
	}

	private final UploadHost uploads;
	final AppOrders orders = new AppOrders(this);
	private final SecureRandom random = new SecureRandom();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Skill> skills = new LinkedHashMap<>();
	/** codes: the SMS code a phone may log in with (used up by a login); sent: the last one sent. */
	private final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>(), checks = new HashMap<>(),
			pushClients = new HashMap<>();
	private int nextUser, nextSkill;
	private Place place;
	private List<Map<String, String>> banners;
	List<String> buyerTags;
	private List<Category> categories;
	private JsonElement cities;
	private Map<String, Object> update;
	/** Pushes sent and not yet fetched by their push client, by client id. */
	private final Map<String, List<String>> pushes = new HashMap<>();

	AppBackend(UploadHost uploads) {
		this.uploads = uploads;
		reset();
	}

	// ---------------------------------------------------------------- state for tests and ./run

	/** Drops all state and loads the seed again. */
	public synchronized void reset() {
		users.clear();
		skills.clear();
		codes.clear();
		sent.clear();
		checks.clear();
		pushClients.clear();
		synchronized (pushes) {
			pushes.clear();
		}
		orders.clear();
		update = null;
		nextUser = 10001;
		nextSkill = 20001;
		Seed seed = read("data/seed.json", Seed.class);
		place = seed.location;
		banners = seed.banners == null ? new ArrayList<>() : seed.banners;
		buyerTags = seed.buyerTags == null ? new ArrayList<>() : seed.buyerTags;
		categories = new ArrayList<>();
		for (JsonElement e : read("data/categories.json", JsonElement.class).getAsJsonObject().getAsJsonArray("categories")) {
			categories.add(Api.GSON.fromJson(e, Category.class));
		}
		cities = read("data/cities.json", JsonElement.class);
		for (Category c : categories) uploads.placeholder(c.icon);
		for (Map<String, String> b : banners) uploads.placeholder(b.get("bigImage"));
		for (SeedUser s : seed.users) {
			User u = addUser(s.mobile, s.uname, s.sex, s.birthday, s.lat, s.lng, s.city);
			u.avatar = s.avatar == null ? "" : s.avatar;
			u.official = s.official;
			u.online = s.online;
			if (s.images != null) u.images.addAll(s.images);
			if (s.certifications != null) u.certifications.addAll(s.certifications);
			uploads.placeholder(u.avatar);
			for (String img : u.images) uploads.placeholder(img);
			if (s.skills != null) for (Skill k : s.skills) {
				Skill added = addSkill(u.userId, k.title, k.type, k.price, k.unit, k.desc, k.region);
				if (k.images != null) added.images.addAll(k.images);
				for (String img : added.images) uploads.placeholder(img);
			}
		}
	}

	/** The default location of the seed (the users are near it). */
	public synchronized Place defaultPlace() {
		return place;
	}

	/** The last SMS code sent to a phone (getcode), or null. */
	public synchronized String lastCode(String mobile) {
		return sent.get(mobile);
	}

	public synchronized User user(String userId) {
		return users.get(userId);
	}

	public synchronized User userByMobile(String mobile) {
		for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
		return null;
	}

	/** A registered user without a session, at the given place. */
	public synchronized User addUser(String mobile, String uname, int sex, int birthday, double lat, double lng, String city) {
		User u = new User();
		u.userId = String.valueOf(nextUser++);
		u.mobile = mobile;
		u.uname = uname;
		u.sex = sex;
		u.birthday = birthday;
		u.lat = lat;
		u.lng = lng;
		u.city = city == null ? "" : city;
		users.put(u.userId, u);
		return u;
	}

	/** Starts a session for a user (new sign and token), as a login does; returns the user. */
	public synchronized User signIn(String userId) {
		User u = users.get(userId);
		u.sign = randomHex();
		u.token = randomHex();
		return u;
	}

	/** The user whose session has this uid and sign, or null (for the other stand-in servers). */
	public synchronized User sessionUser(String uid, String sign) {
		User u = users.get(uid);
		return u != null && !u.sign.isEmpty() && u.sign.equals(sign) ? u : null;
	}

	/** Makes the user's sign stale (the token still renews it), so the next signed call gets SIGN_EXPIRED. */
	public synchronized void expireSign(String userId) {
		users.get(userId).sign = randomHex();
	}

	public synchronized Skill addSkill(String userId, String title, int type, double price, String unit, String desc, String region) {
		User u = users.get(userId);
		Skill k = new Skill();
		k.skillId = String.valueOf(nextSkill++);
		k.userId = userId;
		k.title = title;
		k.type = type;
		k.price = price;
		k.unit = unit == null ? "" : unit;
		k.desc = desc == null ? "" : desc;
		k.region = region == null ? "" : region;
		k.lat = u.lat;
		k.lng = u.lng;
		k.city = u.city;
		skills.put(k.skillId, k);
		return k;
	}

	public synchronized Skill skill(String skillId) {
		return skills.get(skillId);
	}

	public synchronized boolean likes(String userId, String peerId) {
		User u = users.get(userId);
		return u != null && u.likes.contains(peerId);
	}

	public synchronized AppOrders.Order order(String orderId) {
		return orders.orders.get(orderId);
	}

	public synchronized AppOrders.Payment payment(String payId) {
		return orders.payments.get(payId);
	}

	/**
	 * The payment server's call: marks a payId paid. An order's payId moves the order from unpaid to
	 * paid (nothing else does); a reward's payId records the reward. Returns false (and changes
	 * nothing) for an unknown or already paid payId, or an order that is no longer unpaid.
	 */
	public synchronized boolean onPaid(String payId) {
		return orders.onPaid(payId);
	}

	/** The notices of a user, newest first. */
	public synchronized List<AppOrders.Notice> notices(String userId) {
		return orders.noticesOf(userId);
	}

	/** init/config then says an update to this version exists. */
	public synchronized void publishUpdate(int version, String url, String title, String msg) {
		update = obj("version", version, "url", url, "md5", "",
				"info", obj("title", title, "msg", msg, "leftBtn", "以后再说", "rightBtn", "立即更新", "size", ""));
	}

	/** The push client id saved for a user ("" for one saved logged out), or null. */
	public synchronized String pushClientId(String userId) {
		return pushClients.get(userId);
	}

	/**
	 * Sends a push to the device whose client id the user saved last: its payload is the envelope
	 * with result.data = data (pushType, pushid, title, content, uri). False if the user saved none.
	 */
	public boolean push(String userId, Map<String, Object> data) {
		String clientId = pushClientId(userId);
		if (clientId == null) return false;
		synchronized (pushes) {
			pushes.computeIfAbsent(clientId, k -> new ArrayList<>())
					.add(Api.GSON.toJson(obj("status", obj("code", Api.OK, "msg", ""), "result", obj("data", data))));
			pushes.notifyAll();
		}
		return true;
	}

	// ---------------------------------------------------------------- routes

	void addRoutes() {
		on(APP_HOST, "/app/system/v1/init/config", c -> obj("needUpdate", update != null, "updateInfo", update));
		on(APP_SERVICE, "/app/user/v1/push/saveclient", c -> {
			User v = viewer(c);
			pushClients.put(v == null ? "" : v.userId, c.param("clientId"));
			return null;
		});
		// The push channel (the push client stand-in's, not the signed API): the next push to a client
		// id, waiting up to 20 s (or until any push is sent) for one; an empty body if none.
		StubServers.route(APP_SERVICE, "/push/v1/next", c -> {
			String payload = "";
			synchronized (pushes) {
				if (pushes.getOrDefault(c.param("clientId"), Collections.emptyList()).isEmpty()) pushes.wait(20000);
				List<String> mine = pushes.get(c.param("clientId"));
				if (mine != null && !mine.isEmpty()) payload = mine.remove(0);
			}
			c.reply(200, "application/json; charset=utf-8", payload);
		});
		on(SERVICE, "/app/user/v1/account/getcode", this::getCode);
		on(SERVICE, "/app/user/v1/account/login", this::login);
		on(SERVICE, "/app/user/v1/register/registerbymobile", this::register);
		on(SERVICE, "/app/user/v1/account/loginbytoken", this::loginByToken);
		on(SERVICE, "/app/user/v1/account/logout", c -> {
			// Ends the caller's session if it is still valid; a stale or missing one is already over.
			User me = viewer(c);
			if (me != null) {
				me.sign = "";
				me.token = "";
			}
			return null;
		});
		on(SERVICE, "/app/home/v1/page/my", this::mine);
		on(SERVICE, "/app/home/v1/page/homepage", this::home);
		on(SERVICE, "/app/home/v1/page/list", this::categoryList);
		on(SERVICE, "/app/home/v1/nearby/list", this::nearby);
		on(SERVICE, "/app/user/v1/detail/detail", this::profile);
		on(SERVICE, "/app/user/v1/detail/images", c -> obj("images", imageList(me(c).images)));
		on(SERVICE, "/app/user/v1/detail/modify", this::modifyProfile);
		on(SERVICE, "/app/favorite/v1/favorite/getFavorite", this::favourites);
		on(SERVICE, "/app/favorite/v1/favorite/addFavorite", c -> like(c, true));
		on(SERVICE, "/app/favorite/v1/favorite/delFavorite", c -> like(c, false));
		on(SERVICE, "/app/skill/v1/skill/detail", this::skillDetail);
		on(SERVICE, "/app/skill/v1/skill/delete", c -> {
			ownSkill(c).deleted = true;
			return null;
		});
		on(APP_SERVER, "/app/skill/v1/skill/categoriesConfig", c -> {
			List<Object> list = new ArrayList<>();
			for (Category k : categories) list.add(obj("categoryId", k.categoryId, "title", k.title));
			return obj("categories", list);
		});
		on(APP_SERVER, "/app/skill/v1/skill/citiesConfig", c -> cities);
		on(APP_SERVER, "/app/skill/v1/skill/create", c -> {
			User me = me(c);
			Skill k = addSkill(me.userId, "", 0, 0, "", "", "");
			try {
				editSkill(k, c);
			} catch (Api.Error e) {
				skills.remove(k.skillId);
				throw e;
			}
			Double lat = number(c.param("latitude")), lng = number(c.param("longitude"));
			if (lat != null && lng != null) {
				k.lat = lat;
				k.lng = lng;
			}
			if (!c.param("city").isEmpty()) k.city = c.param("city");
			return obj("skillId", k.skillId);
		});
		on(APP_SERVER, "/app/skill/v1/skill/simpledetail", c -> {
			Skill k = ownSkill(c);
			return obj("skillId", k.skillId, "typeName", categoryTitle(k.type), "type", k.type, "title", k.title,
					"price", money(k.price), "unit", k.unit, "desc", k.desc, "images", imageList(k.images), "region", k.region);
		});
		on(APP_SERVER, "/app/skill/v1/skill/modify", c -> {
			editSkill(ownSkill(c), c);
			return null;
		});
		orders.addRoutes();
	}

	/** A signed endpoint of this backend; all of them run under the backend's lock. */
	void on(String host, String path, Api.Endpoint endpoint) {
		Api.route(host, path, c -> {
			synchronized (AppBackend.this) {
				return endpoint.handle(c);
			}
		});
	}

	// ---------------------------------------------------------------- sessions

	/** The logged-in caller, or null when the request carries no valid _uid/sign. */
	User viewer(Call c) {
		return sessionUser(c.param("_uid"), c.param("sign"));
	}

	/** The logged-in caller; LOGIN_REQUIRED without _uid/sign, SIGN_EXPIRED when they don't match. */
	User me(Call c) {
		if (c.param("_uid").isEmpty() || c.param("sign").isEmpty()) throw new Api.Error(LOGIN_REQUIRED, "请先登录");
		User u = viewer(c);
		if (u == null) throw new Api.Error(SIGN_EXPIRED, "登录已过期");
		return u;
	}

	private Object getCode(Call c) {
		String mobile = need(c, "mobile");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		sent.put(mobile, code);
		System.err.println("stand-in SMS to " + mobile + ": code " + code);
		return null;
	}

	private Object login(Call c) {
		String mobile = need(c, "mobile");
		String code = codes.get(mobile);
		if (code == null || !code.equals(c.param("verify").trim())) throw new Api.Error(WRONG_CODE, "验证码错误");
		codes.remove(mobile);
		User u = userByMobile(mobile);
		if (u != null) {
			locate(u, c);
			signIn(u.userId);
			return loginResult(u);
		}
		String check = randomHex();
		checks.put(mobile, check);
		return obj("jump", "kksh://register?mobile=" + mobile + "&check=" + check, "mobile", mobile, "check", check,
				"needRegister", true);
	}

	private Object register(Call c) {
		String mobile = need(c, "mobile");
		String check = checks.get(mobile);
		if (check == null || !check.equals(c.param("check"))) throw new Api.Error(WRONG_CODE, "请重新获取验证码");
		if (userByMobile(mobile) != null) throw new Api.Error(WRONG_STATE, "该手机号已注册");
		String uname = need(c, "uname"), avatar = need(c, "avatar");
		int sex = intParam(c, "sex");
		int birthday = birthday(need(c, "birthday"));
		if (sex != 1 && sex != 2) throw new Api.Error(BAD_PARAM, "性别无效");
		checks.remove(mobile);
		User u = addUser(mobile, uname, sex, birthday, 0, 0, "");
		u.avatar = UploadHost.path(avatar);
		u.images.add(u.avatar);
		locate(u, c);
		signIn(u.userId);
		return loginResult(u);
	}

	private Object loginByToken(Call c) {
		User u = users.get(c.param("userId"));
		if (u == null || u.token.isEmpty() || !u.token.equals(c.param("token"))) throw new Api.Error(TOKEN_INVALID, "请重新登录");
		u.sign = randomHex();
		return obj("token", u.token, "sign", u.sign, "cookies", cookies(u));
	}

	private void locate(User u, Call c) {
		Double lat = number(c.param("latitude")), lng = number(c.param("longitude"));
		if (lat != null && lng != null) {
			u.lat = lat;
			u.lng = lng;
		}
		if (!c.param("city").isEmpty()) u.city = c.param("city");
	}

	private Map<String, Object> loginResult(User u) {
		return obj("jump", "", "mobile", u.mobile, "check", "", "needRegister", false,
				"user", obj("userId", u.userId, "uname", u.uname, "avatar", UploadHost.url(u.avatar), "sex", u.sex,
						"birthday", u.birthday, "role", u.role, "auth", u.auth, "sign", u.sign, "token", u.token, "mobile", u.mobile),
				"cookies", cookies(u));
	}

	private List<Object> cookies(User u) {
		List<Object> list = new ArrayList<>();
		for (String d : COOKIE_DOMAINS) {
			list.add(obj("domain", d, "key", "_uid", "value", u.userId));
			list.add(obj("domain", d, "key", "sign", "value", u.sign));
		}
		return list;
	}

	// ---------------------------------------------------------------- pages and lists

	private Object mine(Call c) {
		User me = me(c);
		return obj("purseUrl", "https://f.brivazo.com/pocket/balance?theme=green", "favouriteCount", me.likes.size(),
				"boughtServCount", orders.countAs(me.userId, true), "soldServCount", orders.countAs(me.userId, false),
				"guideLink", "http://www.app.example/webapp/userguide", "avatar", UploadHost.url(me.avatar), "uname", me.uname,
				"gender", me.sex, "age", age(me.birthday), "userId", me.userId, "certifications", me.certifications);
	}

	private Object home(Call c) {
		Double lat = number(c.param("lat")), lng = number(c.param("lng"));
		List<Object> cats = new ArrayList<>();
		for (Category k : categories) {
			cats.add(obj("categoryId", k.categoryId, "iconUrl", UploadHost.url(k.icon), "title", k.title, "linkUrl", ""));
		}
		List<Object> cards = new ArrayList<>();
		for (Map<String, String> b : banners) {
			cards.add(obj("type", 1, "bigImage", UploadHost.url(b.get("bigImage")), "linkUrl", b.get("linkUrl")));
		}
		for (User u : byDistance(providers(0), lat, lng)) {
			String big = u.images.isEmpty() ? u.avatar : u.images.get(0);
			cards.add(obj("type", 0, "userId", u.userId, "uname", u.uname, "gender", u.sex, "age", age(u.birthday),
					"bigImage", UploadHost.url(big), "isOfficiallyCerified", u.official, "skills", skillTitles(u, 0), "linkUrl", ""));
		}
		Map<String, Object> page = page(cards, c.param("mbook"), x -> x);
		page.put("categories", cats);
		return page;
	}

	private Object categoryList(Call c) {
		int type = intParam(c, "categoryid");
		Double lat = number(c.param("lat")), lng = number(c.param("lng"));
		return page(byDistance(providers(type), lat, lng), c.param("mbook"), u -> item(u, lat, lng, type));
	}

	private Object nearby(Call c) {
		Double lat = number(c.param("lat")), lng = number(c.param("lng"));
		if (lat == null || lng == null) throw new Api.Error(BAD_PARAM, "缺少位置");
		User v = viewer(c);
		List<User> near = new ArrayList<>();
		for (User u : users.values()) {
			if (u != v && (u.lat != 0 || u.lng != 0) && km(lat, lng, u.lat, u.lng) <= NEARBY_KM) near.add(u);
		}
		return page(byDistance(near, lat, lng), c.param("mbook"), u -> item(u, lat, lng, 0));
	}

	/** Users with a live skill (of a category, or any for 0), in registration order. */
	private List<User> providers(int type) {
		Set<User> out = new LinkedHashSet<>();
		for (Skill k : skills.values()) {
			if (!k.deleted && (type == 0 || k.type == type)) out.add(users.get(k.userId));
		}
		return new ArrayList<>(out);
	}

	private List<User> byDistance(List<User> list, Double lat, Double lng) {
		if (lat != null && lng != null) list.sort(Comparator.comparingDouble(u -> km(lat, lng, u.lat, u.lng)));
		return list;
	}

	/** A row of the category, nearby and favourite lists (CategoryListData.Item). */
	private Map<String, Object> item(User u, Double lat, Double lng, int type) {
		return obj("userId", u.userId, "uname", u.uname, "avatar", UploadHost.url(u.avatar), "gender", u.sex,
				"age", age(u.birthday), "isOfficiallyCerified", u.official, "skills", skillTitles(u, type),
				"certifications", u.certifications, "linkUrl", "", "distance", distance(u, lat, lng), "isOnline", u.online);
	}

	private String skillTitles(User u, int type) {
		List<String> titles = new ArrayList<>();
		for (Skill k : skillsOf(u.userId)) if (type == 0 || k.type == type) titles.add(k.title);
		return String.join(" / ", titles);
	}

	/** A user's live (not deleted) skills, oldest first. */
	public synchronized List<Skill> skillsOf(String userId) {
		List<Skill> list = new ArrayList<>();
		for (Skill k : skills.values()) if (!k.deleted && k.userId.equals(userId)) list.add(k);
		return list;
	}

	/**
	 * One page of a list: {list, mbook, hasMore, isEnd}. mbook "" is the first page; the returned mbook
	 * names the next one.
	 */
	static <T> Map<String, Object> page(List<T> all, String mbook, Function<T, Object> row) {
		int from = 0;
		if (!mbook.isEmpty()) {
			try {
				from = Integer.parseInt(mbook.substring(mbook.indexOf(':') + 1));
			} catch (RuntimeException e) {
				throw new Api.Error(BAD_PARAM, "mbook 无效");
			}
		}
		int to = Math.min(all.size(), Math.max(from, 0) + PAGE);
		List<Object> list = new ArrayList<>();
		for (int i = Math.max(from, 0); i < to; i++) list.add(row.apply(all.get(i)));
		boolean more = to < all.size();
		return obj("list", list, "mbook", more ? "next:" + to : "", "hasMore", more, "isEnd", !more);
	}

	// ---------------------------------------------------------------- profiles and favourites

	private Object profile(Call c) {
		User u = users.get(need(c, "userId"));
		if (u == null) throw new Api.Error(NOT_FOUND, "用户不存在");
		User v = viewer(c);
		Double lat = number(c.param("lat")), lng = number(c.param("lng"));
		List<String> small = new ArrayList<>();
		List<Object> big = new ArrayList<>();
		for (String img : u.images.isEmpty() && !u.avatar.isEmpty() ? Collections.singletonList(u.avatar) : u.images) {
			small.add(UploadHost.url(img));
			big.add(obj("img", UploadHost.url(img), "width", 96, "hight", 96));
		}
		List<Object> skillRows = new ArrayList<>();
		for (Skill k : skillsOf(u.userId)) {
			skillRows.add(obj("desc", k.desc, "price", "¥" + money(k.price) + "/" + k.unit, "skillId", k.skillId, "title", k.title));
		}
		Map<String, Object> share = obj("img", UploadHost.url(u.avatar), "title", u.uname, "content", skillTitles(u, 0),
				"link", "http://www.app.example/webapp/sklist?userId=" + u.userId);
		return obj("userId", u.userId, "uname", u.uname, "imurl", "kksh://talk?userId=" + u.userId, "images", small,
				"bigimages", big, "hasFavorited", v != null && v.likes.contains(u.userId), "age", String.valueOf(age(u.birthday)),
				"sex", u.sex, "constellation", constellation(u.birthday), "distance", distance(u, lat, lng),
				"certi", u.certifications, "isSelf", v == u, "isOnline", u.online, "isOfficial", u.official,
				"skill", skillRows, "share", share, "favoriteCount", likers(u.userId).size());
	}

	private Object modifyProfile(Call c) {
		User me = me(c);
		String uname = need(c, "uname");
		int birthday = c.param("birthday").isEmpty() ? me.birthday : birthday(c.param("birthday"));
		List<String> images = Api.indexed(c.params, "images");
		me.uname = uname;
		me.birthday = birthday;
		if (!images.isEmpty()) {
			me.images.clear();
			for (String img : images) me.images.add(UploadHost.path(img));
			me.avatar = me.images.get(0);
		}
		return null;
	}

	private Object favourites(Call c) {
		User me = me(c);
		int type = intParam(c, "type");
		List<User> list;
		if (type == 1) {
			list = new ArrayList<>();
			for (String id : me.likes) list.add(0, users.get(id));
		} else if (type == 2) {
			list = likers(me.userId);
		} else {
			throw new Api.Error(BAD_PARAM, "type 无效");
		}
		return page(list, c.param("mbook"), u -> item(u, me.lat, me.lng, 0));
	}

	private Object like(Call c, boolean add) {
		User me = me(c);
		User peer = users.get(need(c, "peerUserId"));
		if (peer == null) throw new Api.Error(NOT_FOUND, "用户不存在");
		if (peer == me) throw new Api.Error(BAD_PARAM, "不能收藏自己");
		if (add) me.likes.add(peer.userId);
		else me.likes.remove(peer.userId);
		return obj("count", likers(peer.userId).size());
	}

	private List<User> likers(String userId) {
		List<User> list = new ArrayList<>();
		for (User u : users.values()) if (u.likes.contains(userId)) list.add(u);
		return list;
	}

	// ---------------------------------------------------------------- skills

	private Object skillDetail(Call c) {
		Skill k = skills.get(need(c, "skillId"));
		if (k == null || k.deleted) throw new Api.Error(NOT_FOUND, "技能不存在");
		User u = users.get(k.userId);
		List<String> images = new ArrayList<>();
		for (String img : k.images) images.add(UploadHost.url(img));
		return obj("user", obj("userId", u.userId, "uname", u.uname, "avatar", UploadHost.url(u.avatar)), "skillId", k.skillId,
				"desc", k.desc, "price", k.price, "title", k.title, "descVoice", "",
				"link", "http://www.app.example/webapp/sklist?skillId=" + k.skillId, "region", k.region, "unit", k.unit,
				"evaluations", k.evaluations, "images", images);
	}

	/** The caller's own live skill named by skillId. */
	private Skill ownSkill(Call c) {
		User me = me(c);
		Skill k = skills.get(need(c, "skillId"));
		if (k == null || k.deleted || !k.userId.equals(me.userId)) throw new Api.Error(NOT_FOUND, "技能不存在");
		return k;
	}

	/** create/modify: title, price, type, unit, desc, region, images[i]. */
	private void editSkill(Skill k, Call c) {
		String title = need(c, "title");
		Double price = number(need(c, "price"));
		if (price == null || price <= 0) throw new Api.Error(BAD_PARAM, "价格无效");
		int type = intParam(c, "type");
		if (categoryTitle(type) == null) throw new Api.Error(BAD_PARAM, "分类无效");
		String region = need(c, "region");
		k.title = title;
		k.price = price;
		k.type = type;
		k.unit = c.param("unit");
		k.desc = c.param("desc");
		k.region = region;
		List<String> images = Api.indexed(c.params, "images");
		if (!images.isEmpty()) {
			k.images.clear();
			for (String img : images) k.images.add(UploadHost.path(img));
		}
	}

	String categoryTitle(int type) {
		for (Category k : categories) if (k.categoryId.equals(String.valueOf(type))) return k.title;
		return null;
	}

	// ---------------------------------------------------------------- helpers

	static List<Object> imageList(List<String> paths) {
		List<Object> list = new ArrayList<>();
		for (String p : paths) list.add(obj("img", UploadHost.url(p), "path", p));
		return list;
	}

	static int age(int birthday) {
		if (birthday < 10000000) return 0;
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birthday / 10000;
		if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < birthday % 10000) age--;
		return Math.max(age, 0);
	}

	static String constellation(int birthday) {
		if (birthday < 10000000) return "";
		int md = birthday % 10000;
		int[] starts = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
		String[] names = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
		for (int i = starts.length - 1; i >= 0; i--) if (md >= starts[i]) return names[i];
		return "摩羯座";
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String distance(User u, Double lat, Double lng) {
		if (lat == null || lng == null || u.lat == 0 && u.lng == 0) return "";
		double km = km(lat, lng, u.lat, u.lng);
		return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
	}

	/** 100 → "100", 12.5 → "12.50". */
	static String money(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
	}

	static Double number(String s) {
		try {
			double d = Double.parseDouble(s.trim());
			return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static int intParam(Call c, String key) {
		Double d = number(need(c, key));
		if (d == null) throw new Api.Error(BAD_PARAM, key + " 无效");
		return d.intValue();
	}

	/** yyyyMMdd (other characters dropped) as an int. */
	private static int birthday(String s) {
		String digits = s.replaceAll("[^0-9]", "");
		if (digits.length() != 8) throw new Api.Error(BAD_PARAM, "生日无效");
		return Integer.parseInt(digits);
	}

	private String randomHex() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	private static <T> T read(String name, Class<T> type) {
		try (Reader in = new InputStreamReader(new FileInputStream(StubServers.file(name)), StandardCharsets.UTF_8)) {
			return type == JsonElement.class ? type.cast(JsonParser.parseReader(in)) : Api.GSON.fromJson(in, type);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in servers: cannot read " + name, e);
		}
	}
}
