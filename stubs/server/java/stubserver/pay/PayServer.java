package stubserver.pay;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.Api;
import stubserver.AppBackend;
import stubserver.AppOrders;
import stubserver.Call;
import stubserver.StubServers;

import static stubserver.Api.BAD_PARAM;
import static stubserver.Api.NOT_FOUND;
import static stubserver.Api.WRONG_STATE;
import static stubserver.Api.need;
import static stubserver.Api.obj;

/**
 * Stand-in for the payment server the pay SDK talks to (a billing service that can't be had;
 * gaps/pay.md §6): the cashier desk of a payId of the app backend (its amount and payer), the pay
 * password, the identity check, bound bank cards, card and UnionPay payments with SMS codes, and the
 * wallet's and WeChat's signed orders. Secrets arrive as the SDK sends them: AES (key = the first 16
 * characters of the MD5 of a random number this server handed out just before) and, for passwords,
 * RSA with the public key in EncryptUtil (private half: stubs/server/pay_rsa_private.pem).
 * No payment is ever made here: every payment answers unpaid (result status not 1, a UnionPay query
 * that never ends, "余额不足") unless a test has called markPaid for its payId, which also tells the
 * app backend (AppBackend.onPaid). The SMS codes sent are kept for tests (lastSms). State is in
 * memory; tests read and set it through the public methods.
 */
public final class PayServer {

	static final String F_HOST = "f.shop.example", UP_HOST = "api.example", H5_HOST = "www.paysdk.example";
	static final String PWD = "/pay/api/pwd/", CASHIER = "/pay/api/cashier/";
	/** The SMS code is wrong (the SDK's own code for it). */
	public static final int WRONG_SMS_CODE = 672001;
	/** The pay password is wrong or missing. */
	public static final int WRONG_PASSWORD = 672002;
	/** Seconds between result polls, and how long the SDK may poll. */
	static final int QUERY_DELAY = 1, MAX_QUERY_DELAY = 3;

	/** A bank card bound to a user. cardType 1 = debit, 2 = credit. */
	public static final class Card {
		public String bindId, bankId, bankName, cardNo, holderName = "", certNo = "", mobile = "";
		public String secNo = "", effectYear = "", effectMonth = "";
		public int cardType;
	}

	/** A user's pay account. */
	static final class Account {
		String password;
		/** The identity on record (from the first card bound with a holder name). */
		String realName = "", birthday = "";
		final List<Card> cards = new ArrayList<>();
		/** The random numbers handed out last, newest first (AES keys of the next secrets). */
		final LinkedList<String> randNums = new LinkedList<>();
	}

	/** One attempt to pay a payId with a card (outPayId): the card, and its SMS code once sent. */
	static final class Trade {
		String outPayId, payId, userId, tradeMark = "", smsCode;
		/** A card being added (null for a bound card). */
		Card newCard;
		String bindId;
		boolean submitted;
	}

	private static PayServer instance;

	private final AppBackend app;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Trade> trades = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final Set<String> paid = new HashSet<>();
	private PrivateKey rsaKey;
	private int nextId = 1;

	private PayServer(AppBackend app) {
		this.app = app;
	}

	/** StubServers' line: makes the server and adds its routes. */
	public static synchronized void addRoutes(AppBackend app) {
		instance = new PayServer(app);
		instance.routes();
	}

	/** The running payment server (starts the stand-in servers if needed). */
	public static PayServer instance() {
		StubServers.start();
		synchronized (PayServer.class) {
			return instance;
		}
	}

	// ---------------------------------------------------------------- for tests and ./run

	/**
	 * A test's own call: the payment of payId is paid. From now on the payment server answers paid
	 * for it, and the app backend gets onPaid. Returns what the app backend answered.
	 */
	public boolean markPaid(String payId) {
		synchronized (this) {
			paid.add(payId);
		}
		return app.onPaid(payId);
	}

	public synchronized boolean isPaid(String payId) {
		return paid.contains(payId);
	}

	/** The last SMS code sent to a phone number, or null. */
	public synchronized String lastSms(String mobile) {
		return sms.get(mobile);
	}

	public synchronized void setPassword(String userId, String password) {
		account(userId).password = password;
	}

	public synchronized boolean hasPassword(String userId) {
		return account(userId).password != null;
	}

	/** Binds a card to a user as an earlier payment would have; returns it. */
	public synchronized Card bindCard(String userId, String cardNo, String holderName, String certNo, String mobile) {
		Card c = card(cardNo);
		c.holderName = holderName;
		c.certNo = certNo;
		c.mobile = mobile;
		bind(account(userId), c);
		return c;
	}

	/** The cards bound to a user, oldest first. */
	public synchronized List<Card> cards(String userId) {
		return new ArrayList<>(account(userId).cards);
	}

	public synchronized void reset() {
		accounts.clear();
		trades.clear();
		sms.clear();
		paid.clear();
	}

	// ---------------------------------------------------------------- routes

	private void routes() {
		on(F_HOST, CASHIER + "cashier/v1", this::desk);
		on(F_HOST, PWD + "getSrandNum", c -> {
			String n = String.valueOf(100000000L + random.nextInt(900000000));
			LinkedList<String> nums = account(me(c)).randNums;
			nums.addFirst(n);
			while (nums.size() > 8) nums.removeLast();
			return obj("randNum", n);
		});
		on(F_HOST, PWD + "checkPasswordSet", c -> {
			Account a = account(me(c));
			return obj("isSet", a.password != null, "realName",
					"true".equals(c.param("isGetRealNameInfo")) ? maskName(a.realName) : "");
		});
		on(F_HOST, PWD + "checkPasswordCorrect", c -> {
			checkPassword(account(me(c)), c);
			return null;
		});
		on(F_HOST, PWD + "addPassword", c -> {
			Account a = account(me(c));
			String pwd = password(a, c.param("pwd")), confirm = password(a, c.param("pwdConfirm"));
			if (a.password != null) throw new Api.Error(WRONG_STATE, "支付密码已设置");
			if (!pwd.matches("\\d{6}")) throw new Api.Error(BAD_PARAM, "支付密码须为6位数字");
			if (!pwd.equals(confirm)) throw new Api.Error(BAD_PARAM, "两次输入的密码不一致");
			a.password = pwd;
			return null;
		});
		on(F_HOST, "/pay/api/realname/verifyRealNameAndBirthday", c -> {
			Account a = account(me(c));
			if (a.realName.isEmpty()) throw new Api.Error(WRONG_STATE, "尚未实名认证，请先添加银行卡");
			if (!a.realName.equals(aes(a, c.param("realName"))) || !a.birthday.equals(aes(a, c.param("birthday")))) {
				throw new Api.Error(BAD_PARAM, "姓名或生日与实名信息不符");
			}
			return null;
		});
		on(F_HOST, CASHIER + "preShortcutPay/v1", c -> {
			Trade t = trade(c);
			Card card = t.newCard != null ? t.newCard : bound(c, t.bindId);
			boolean isNew = t.newCard != null;
			return obj("id", card.bankId, "name", card.bankName, "cardType", card.cardType,
					"cardNo", isNew ? "" : maskCard(card.cardNo), "mobile", isNew ? "" : maskMobile(card.mobile),
					"outPayId", t.outPayId, "passwordToken", "", "isFreeSmsCode", false);
		});
		on(F_HOST, CASHIER + "sendMsg/v1", c -> {
			sendSms(c, false);
			return obj("queryDelay", QUERY_DELAY, "maxQueryDelay", MAX_QUERY_DELAY);
		});
		on(F_HOST, CASHIER + "shortcutPay/v1", c -> {
			Trade t = ownTrade(c);
			checkPassword(account(t.userId), c);
			submit(c, t);
			return obj("queryDelay", QUERY_DELAY, "maxQueryDelay", MAX_QUERY_DELAY);
		});
		on(F_HOST, CASHIER + "resultQuery/v1", c -> {
			Trade t = ownTrade(c);
			if ("sms".equals(c.param("type"))) {
				boolean sent = t.smsCode != null;
				return obj("status", sent ? 1 : 2, "result", sent ? smsResult(t) : obj());
			}
			return obj("status", t.submitted && paid.contains(t.payId) ? 1 : 2, "result", obj());
		});
		for (String path : new String[] {"balancePay", "fundBalancePay", "mailoPay"}) {
			on(F_HOST, CASHIER + path + "/v1", c -> {
				AppOrders.Payment p = payment(c, true);
				checkPassword(account(me(c)), c);
				if (!paid.contains(p.payId)) throw new Api.Error(WRONG_STATE, "余额不足");
				return null;
			});
		}
		on(F_HOST, CASHIER + "aliPay/v1", c -> {
			AppOrders.Payment p = payment(c);
			Map<String, String> order = new TreeMap<>();
			order.put("service", "mobile.securitypay.pay");
			order.put("partner", "2088000000000000");
			order.put("notify_url", "https://" + F_HOST + "/pay/notify/wallet");
			order.put("_input_charset", "utf-8");
			order.put("out_trade_no", p.payId);
			order.put("subject", subject(p));
			order.put("payment_type", "1");
			order.put("seller_id", "pay@shop.example");
			order.put("total_fee", money(p.amount));
			order.put("body", subject(p));
			order.put("it_b_pay", "30m");
			order.put("sign", sign(order));
			order.put("sign_type", "MD5");
			return obj("aliPayToken", order);
		});
		on(F_HOST, CASHIER + "weChatPay/v1", c -> {
			AppOrders.Payment p = payment(c);
			Map<String, Object> token = new TreeMap<>();
			token.put("partnerid", "1900000000");
			token.put("prepayid", "wx" + p.payId + "-" + nextId++);
			token.put("noncestr", Long.toHexString(random.nextLong()));
			token.put("timestamp", System.currentTimeMillis() / 1000);
			token.put("packageValue", "Sign=WXPay");
			Map<String, String> signed = new TreeMap<>();
			for (Map.Entry<String, Object> e : token.entrySet()) signed.put(e.getKey(), String.valueOf(e.getValue()));
			token.put("sign", sign(signed));
			return obj("weChatToken", token);
		});
		on(UP_HOST, CASHIER + "unionPayIndex/v1", c -> {
			AppOrders.Payment p = payment(c);
			List<Object> bindList = new ArrayList<>();
			for (Card card : account(p.payerId).cards) {
				bindList.add(obj("bindId", card.bindId, "bankName", card.bankName, "cardNo", maskCard(card.cardNo)));
			}
			return obj("bindList", bindList, "orderDesc", subject(p), "finalPrice", "¥" + money(p.amount), "notice", "");
		});
		on(UP_HOST, CASHIER + "unionPayInfo/v1", c -> {
			Trade t = trade(c);
			Card card = t.newCard != null ? t.newCard : bound(c, t.bindId);
			boolean isNew = t.newCard != null;
			return obj("bankId", card.bankId, "bankName", card.bankName, "cardType", card.cardType,
					"cardNo", isNew ? "" : maskCard(card.cardNo), "mobile", isNew ? "" : maskMobile(card.mobile),
					"outPayId", t.outPayId, "protocolUrl", "http://www.shop.example/protocol/quick_payment/protocol.html");
		});
		on(UP_HOST, CASHIER + "unionPaySms/v1", c -> smsResult(sendSms(c, true)));
		on(UP_HOST, CASHIER + "unionPayPay/v1", c -> {
			submit(c, ownTrade(c));
			return obj("queryDelay", QUERY_DELAY, "maxQueryDelay", MAX_QUERY_DELAY);
		});
		on(UP_HOST, CASHIER + "unionPayResultQuery/v1", c -> {
			Trade t = ownTrade(c);
			return obj("queryDelay", t.submitted && paid.contains(t.payId) ? 0 : QUERY_DELAY, "maxQueryDelay", MAX_QUERY_DELAY);
		});
		// The quick-pay protocol the new-card screen links to.
		StubServers.route("www.shop.example", "/protocol/quick_payment/protocol.html", call -> call.reply(200,
				"text/html; charset=utf-8", "<html><head><title>快捷支付服务协议</title></head><body><h3>快捷支付服务协议</h3>"
						+ "<p>开通快捷支付即授权本平台在您确认支付时向您的银行发起扣款。</p></body></html>"));
		// The outside pay page an "otherPayment" option opens: it shows the payment, and pays nothing.
		StubServers.route(H5_HOST, "/pay/h5", call -> call.reply(200, "text/html; charset=utf-8",
				"<html><head><title>收银台</title></head><body>支付单 " + call.param("payId").replace("<", "")
						+ "：请在此页面完成支付</body></html>"));
	}

	/** A signed endpoint; all of them run under this server's lock. */
	private void on(String host, String path, Api.Endpoint endpoint) {
		Api.route(host, path, c -> {
			synchronized (PayServer.this) {
				return endpoint.handle(c);
			}
		});
	}

	// ---------------------------------------------------------------- the desk

	private Object desk(Call c) {
		AppOrders.Payment p = payment(c);
		String price = money(p.amount);
		Account a = account(p.payerId);
		List<Object> cards = new ArrayList<>();
		for (Card card : a.cards) {
			cards.add(item("shortCutPayBank", "bankName", card.bankName, "bindId", card.bindId, "price", price,
					"cardNo", (card.cardType == 2 ? "信用卡" : "储蓄卡") + " 尾号" + tail(card.cardNo, 4)));
		}
		cards.add(a.cards.isEmpty()
				? item("shortCutPayDefault", "title", "银行卡快捷支付 %s", "desc", "支持储蓄卡和信用卡", "price", price)
				: item("shortCutPayAddMore", "title", "使用新卡支付", "desc", "支持储蓄卡和信用卡", "price", price));
		((Map<String, Object>) ((Map<String, Object>) cards.get(0)).get("data")).put("isChecked", true);
		List<Object> others = new ArrayList<>();
		others.add(item("overagePay", "title", "余额支付", "desc", "", "price", price));
		others.add(item("otherPayment", "title", "银联支付", "desc", "银联卡在线支付", "outPayType", "40000", "price", price));
		others.add(item("otherPayment", "title", "微信支付", "desc", "微信安全支付", "outPayType", "50000", "price", price));
		others.add(item("otherPayment", "title", "钱包支付", "desc", "钱包快捷支付", "outPayType", "170000", "price", price));
		Map<String, Object> h5 = item("otherPayment", "title", "网页支付", "desc", "在网页上完成支付", "outPayType", "200000",
				"price", price, "payUrl", "https://" + H5_HOST + "/pay/h5?payId=" + p.payId);
		((Map<String, Object>) h5.get("data")).put("isStartFold", true);
		others.add(h5);
		List<Object> groups = new ArrayList<>();
		groups.add(cards);
		groups.add(others);
		return obj("ts", System.currentTimeMillis() / 1000, "payTimeCountdown", 0, "price", obj("finalPrice", price),
				"itemList", groups);
	}

	private static Map<String, Object> item(String type, Object... data) {
		return obj("type", type, "data", obj(data));
	}

	// ---------------------------------------------------------------- cards, SMS, payments

	/** A new trade (outPayId) for the caller's payId, with a new card (bankNum) or a bound one (bindId). */
	private Trade trade(Call c) {
		AppOrders.Payment p = payment(c);
		Trade t = new Trade();
		t.outPayId = "OP" + nextId++;
		t.payId = p.payId;
		t.userId = p.payerId;
		if (!c.param("bankNum").isEmpty()) {
			t.newCard = card(c.param("bankNum"));
		} else {
			t.bindId = need(c, "bindId");
			bound(c, t.bindId);
		}
		trades.put(t.outPayId, t);
		return t;
	}

	/** Sends the trade's SMS code; a new card's details arrive AES-encrypted and are checked first. */
	private Trade sendSms(Call c, boolean unionPay) {
		Trade t = ownTrade(c);
		if (!t.tradeMark.isEmpty() && !t.tradeMark.equals(c.param("tradeMark"))) {
			throw new Api.Error(BAD_PARAM, "交易标记无效");
		}
		String mobile;
		if (t.newCard != null) {
			Account a = account(t.userId);
			Card card = t.newCard;
			String cardNo = aes(a, c.param("cardNo"));
			if (!cardNo.equals(card.cardNo)) throw new Api.Error(BAD_PARAM, "卡号与支付单不符");
			card.mobile = aes(a, c.param("mobile"));
			card.holderName = aes(a, c.param("cardHolderName"));
			card.certNo = aes(a, c.param("certNo"));
			card.secNo = aes(a, c.param("secNo"));
			card.effectYear = aes(a, c.param("effectYear"));
			card.effectMonth = aes(a, c.param("effectMonth"));
			if (!card.mobile.matches("1\\d{10}")) throw new Api.Error(BAD_PARAM, "手机号有误");
			if (!unionPay && (card.holderName.isEmpty() || !card.certNo.matches("\\d{15}|\\d{17}[\\dxX]"))) {
				throw new Api.Error(BAD_PARAM, "持卡人信息有误");
			}
			if (card.cardType == 2 && (!card.secNo.matches("\\d{3}") || card.effectYear.isEmpty() || card.effectMonth.isEmpty())) {
				throw new Api.Error(BAD_PARAM, "信用卡安全码或有效期有误");
			}
			mobile = card.mobile;
		} else {
			if (!t.bindId.equals(c.param("bindId"))) throw new Api.Error(BAD_PARAM, "银行卡与支付单不符");
			mobile = bound(c, t.bindId).mobile;
		}
		if (t.tradeMark.isEmpty()) t.tradeMark = "TM" + nextId++;
		t.smsCode = String.format("%06d", random.nextInt(1000000));
		sms.put(mobile, t.smsCode);
		System.err.println("stand-in card SMS to " + mobile + ": code " + t.smsCode);
		return t;
	}

	private Map<String, Object> smsResult(Trade t) {
		String mobile = t.newCard != null ? t.newCard.mobile : cardOf(t.userId, t.bindId).mobile;
		return obj("tradeMark", t.tradeMark, "channelDes", "验证码已发送至尾号" + tail(mobile, 4) + "的手机");
	}

	/** Takes a card payment with its SMS code: a new card is bound; paid or not is for the query to say. */
	private void submit(Call c, Trade t) {
		if (t.smsCode == null || !t.tradeMark.equals(c.param("tradeMark"))) {
			throw new Api.Error(BAD_PARAM, "请先获取短信验证码");
		}
		if (!t.smsCode.equals(c.param("verifyCode"))) throw new Api.Error(WRONG_SMS_CODE, "验证码错误");
		t.submitted = true;
		if (t.newCard != null) bind(account(t.userId), t.newCard);
	}

	private void bind(Account a, Card card) {
		for (Card old : a.cards) {
			if (old.cardNo.equals(card.cardNo)) return;
		}
		card.bindId = "B" + nextId++;
		a.cards.add(card);
		if (a.realName.isEmpty() && !card.holderName.isEmpty() && card.certNo.length() == 18) {
			a.realName = card.holderName;
			a.birthday = card.certNo.substring(6, 14);
		}
	}

	/** A card for a number: Luhn-checked, 16 to 19 digits; the bank and type come from its first digits. */
	private static Card card(String cardNo) {
		if (!cardNo.matches("\\d{16,19}") || !luhn(cardNo)) throw new Api.Error(BAD_PARAM, "银行卡号有误");
		Card c = new Card();
		c.cardNo = cardNo;
		String[][] banks = {{"622202", "ICBC", "工商银行"}, {"622848", "ABC", "农业银行"}, {"622700", "CCB", "建设银行"},
				{"621483", "CMB", "招商银行"}, {"4", "VISA", "VISA"}, {"5", "MC", "万事达"}};
		c.bankId = "UNIONPAY";
		c.bankName = "银联卡";
		for (String[] b : banks) {
			if (cardNo.startsWith(b[0])) {
				c.bankId = b[1];
				c.bankName = b[2];
				break;
			}
		}
		c.cardType = cardNo.startsWith("4") || cardNo.startsWith("5") ? 2 : 1;
		return c;
	}

	private static boolean luhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	// ---------------------------------------------------------------- lookups

	/** The logged-in caller's user id. */
	private String me(Call c) {
		if (c.param("_uid").isEmpty() || c.param("sign").isEmpty()) throw new Api.Error(Api.LOGIN_REQUIRED, "请先登录");
		AppBackend.User u = app.sessionUser(c.param("_uid"), c.param("sign"));
		if (u == null) throw new Api.Error(Api.SIGN_EXPIRED, "登录已过期");
		return u.userId;
	}

	private Account account(String userId) {
		return accounts.computeIfAbsent(userId, k -> new Account());
	}

	/** The caller's own unpaid payment named by payId. */
	private AppOrders.Payment payment(Call c) {
		return payment(c, false);
	}

	private AppOrders.Payment payment(Call c, boolean paidToo) {
		String me = me(c);
		AppOrders.Payment p = app.payment(need(c, "payId"));
		if (p == null || !p.payerId.equals(me)) throw new Api.Error(NOT_FOUND, "支付单不存在");
		if (!paidToo && (p.paid || paid.contains(p.payId))) throw new Api.Error(WRONG_STATE, "该订单已支付");
		return p;
	}

	private Trade ownTrade(Call c) {
		Trade t = trades.get(need(c, "outPayId"));
		if (t == null || !t.userId.equals(me(c))) throw new Api.Error(NOT_FOUND, "支付单不存在");
		return t;
	}

	private Card bound(Call c, String bindId) {
		Card card = cardOf(me(c), bindId);
		if (card == null) throw new Api.Error(NOT_FOUND, "银行卡不存在");
		return card;
	}

	private Card cardOf(String userId, String bindId) {
		for (Card card : account(userId).cards) {
			if (card.bindId.equals(bindId)) return card;
		}
		return null;
	}

	private String subject(AppOrders.Payment p) {
		AppOrders.Order o = app.order(p.orderId);
		return o == null ? "支付单 " + p.payId : (p.reward ? "打赏：" : "") + o.skillTitle;
	}

	// ---------------------------------------------------------------- secrets

	private void checkPassword(Account a, Call c) {
		if (a.password == null) throw new Api.Error(WRONG_PASSWORD, "请先设置支付密码");
		if (!a.password.equals(password(a, c.param("pwd")))) throw new Api.Error(WRONG_PASSWORD, "支付密码错误");
	}

	/** A password as the SDK sends it: RSA(AES(password)). */
	private String password(Account a, String sent) {
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, rsaKey());
			return aes(a, new String(rsa.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8));
		} catch (Api.Error e) {
			throw e;
		} catch (Exception e) {
			return "";
		}
	}

	/** An AES-encrypted value, tried with the random numbers handed out last; "" for none. */
	private static String aes(Account a, String sent) {
		if (sent == null || sent.isEmpty()) return "";
		for (String n : a.randNums) {
			try {
				Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
				aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Api.md5(n).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
				return new String(aes.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
			} catch (Exception wrongKey) {
				// try the one before
			}
		}
		throw new Api.Error(BAD_PARAM, "加密数据无效");
	}

	private PrivateKey rsaKey() throws Exception {
		if (rsaKey == null) {
			StringBuilder b64 = new StringBuilder();
			for (String line : Files.readAllLines(new java.io.File(System.getProperty("stub.dir", "stubs/server"), "pay_rsa_private.pem").toPath())) {
				if (!line.startsWith("#") && !line.startsWith("-----")) b64.append(line.trim());
			}
			rsaKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64.toString())));
		}
		return rsaKey;
	}

	/** The server's signature of an order it hands to an outside app. */
	private static String sign(Map<String, String> sorted) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		return Api.md5(sb.append("key=PAY_SERVER_KEY").toString());
	}

	// ---------------------------------------------------------------- formats

	static String money(double v) {
		return String.format("%.2f", v);
	}

	private static String tail(String s, int n) {
		return s.length() <= n ? s : s.substring(s.length() - n);
	}

	private static String maskCard(String cardNo) {
		return "**** **** **** " + tail(cardNo, 4);
	}

	private static String maskMobile(String mobile) {
		return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
	}

	private static String maskName(String name) {
		return name.isEmpty() ? "" : "*" + name.substring(1);
	}
}
