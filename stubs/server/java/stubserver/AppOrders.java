package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Api.BAD_PARAM;
import static stubserver.Api.NOT_FOUND;
import static stubserver.Api.WRONG_STATE;
import static stubserver.Api.need;
import static stubserver.Api.obj;
import static stubserver.AppBackend.money;

/**
 * The orders of the app backend stand-in (part of the stand-in for the app's servers): booking,
 * payments (marked paid only by the payment server through AppBackend.onPaid), the buyer's and the
 * seller's views of one order with the status codes the screens switch on (order.data.BuyerType and
 * SellerType), cancel/reject/accept/confirm, rewards, ratings, evaluation tags and order notices.
 * Runs under the AppBackend's lock.
 */
public final class AppOrders {

	static final String SHOP = "www.shop.example";
	private static final String ORDER = "/app/order/v1/order/";

	public enum State {
		UNPAID(0, 0, 0, "等待付款", "待付款"),
		CLOSED(1, 1, 0, "交易关闭", "已取消"),
		PAID(10, 3, 1, "等待商家接单", "待接单"),
		CANCELLED(11, 11, 1, "已取消，等待退款", "买家已取消"),
		REJECTED(30, 20, 1, "商家已拒单", "已拒绝"),
		ACCEPTED(40, 30, 2, "商家已接单，待服务", "待服务"),
		CANCEL_ASKED(41, 31, 2, "已申请取消", "买家申请取消"),
		CANCEL_AGREED(42, 32, 2, "商家已同意取消", "已同意取消"),
		CANCEL_REFUSED(44, 33, 2, "商家拒绝取消", "已拒绝取消"),
		DONE(90, 90, 3, "服务已完成", "已完成，待评价");

		final int buyer, seller, progress;
		final String buyerText, sellerText;

		State(int buyer, int seller, int progress, String buyerText, String sellerText) {
			this.buyer = buyer;
			this.seller = seller;
			this.progress = progress;
			this.buyerText = buyerText;
			this.sellerText = sellerText;
		}
	}

	public static final class Order {
		public String orderId, payId, skillId, skillTitle, unit, buyerId, sellerId;
		public String mobile, date, address, des, cancelReason = "", rejectReason = "";
		public double price, reward;
		public String rewardReason = "", rewardPayId;
		public State state = State.UNPAID;
		public long created, paidAt, acceptedAt, doneAt;
		public boolean rewarded, buyerRated, sellerRated;
		public int buyerScore;
		public String buyerComment = "";
		public final List<String> sellerTags = new ArrayList<>();

		/** The status code the buyer's screens get. */
		public int buyerStatus() {
			if (state != State.DONE) return state.buyer;
			return buyerRated ? 99 : rewarded ? 91 : 90;
		}

		/** The status code the seller's screens get. */
		public int sellerStatus() {
			return state == State.DONE && sellerRated ? 99 : state.seller;
		}

		String statusText(boolean asBuyer) {
			if (state == State.DONE) {
				if (asBuyer) return buyerRated ? "已完成" : rewarded ? "已打赏，待评价" : state.buyerText;
				return sellerRated ? "已完成" : state.sellerText;
			}
			return asBuyer ? state.buyerText : state.sellerText;
		}
	}

	public static final class Payment {
		public String payId, orderId, payerId;
		public double amount;
		/** A reward payment (createRewardOrder), not the order's own. */
		public boolean reward;
		public boolean paid;
	}

	public static final class Notice {
		public String userId, title, msg, orderId, relatedUserId;
		public long updated;
		public boolean unread = true;
	}

	private final AppBackend app;
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Payment> payments = new LinkedHashMap<>();
	private final List<Notice> notices = new ArrayList<>();
	private int nextOrder;

	AppOrders(AppBackend app) {
		this.app = app;
	}

	void clear() {
		orders.clear();
		payments.clear();
		notices.clear();
		nextOrder = 50001;
	}

	void addRoutes() {
		app.on(SHOP, ORDER + "placeorderindex", c -> {
			AppBackend.Skill k = liveSkill(need(c, "skillId"));
			AppBackend.User s = app.users.get(k.userId);
			return obj("sellerUser", obj("userId", s.userId, "uname", s.uname, "avatar", UploadHost.url(s.avatar), "sex", s.sex,
					"age", AppBackend.age(s.birthday)), "skill", obj("title", k.title, "priceStr", "¥" + money(k.price) + "/" + k.unit));
		});
		app.on(SHOP, ORDER + "placeorderpush", this::place);
		app.on(SHOP, ORDER + "orderList4Buyer", c -> list(c, true));
		app.on(SHOP, ORDER + "orderList4Seller", c -> list(c, false));
		app.on(SHOP, ORDER + "orderDetail", c -> {
			AppBackend.User me = app.me(c);
			return detail(party(me, need(c, "orderId")), me);
		});
		app.on(SHOP, ORDER + "cancelOrder", c -> {
			Order o = asBuyer(c);
			String reason = need(c, "reason");
			if (o.state == State.UNPAID) o.state = State.CLOSED;
			else move(o, State.PAID, State.CANCELLED, true, "买家已取消订单");
			o.cancelReason = reason;
			return null;
		});
		app.on(SHOP, ORDER + "applyCancelService", c -> {
			Order o = asBuyer(c);
			o.cancelReason = need(c, "reason");
			move(o, State.ACCEPTED, State.CANCEL_ASKED, true, "买家申请取消：" + o.cancelReason);
			return null;
		});
		app.on(SHOP, ORDER + "buyerConfirmOrder", c -> {
			Order o = asBuyer(c);
			if (o.state == State.CANCEL_REFUSED) o.state = State.ACCEPTED;
			move(o, State.ACCEPTED, State.DONE, true, "买家已确认服务完成");
			o.doneAt = now();
			return null;
		});
		app.on(SHOP, ORDER + "sellerAcceptOrder", c -> {
			Order o = asSeller(c);
			move(o, State.PAID, State.ACCEPTED, false, "商家已接单");
			o.acceptedAt = now();
			return null;
		});
		app.on(SHOP, ORDER + "rejectOrder", c -> {
			Order o = asSeller(c);
			String reason = need(c, "reason");
			move(o, State.PAID, State.REJECTED, false, "商家已拒单：" + reason);
			o.rejectReason = reason;
			return null;
		});
		app.on(SHOP, ORDER + "acceptCancelService", c -> {
			move(asSeller(c), State.CANCEL_ASKED, State.CANCEL_AGREED, false, "商家已同意取消");
			return null;
		});
		app.on(SHOP, ORDER + "rejectCancelService", c -> {
			move(asSeller(c), State.CANCEL_ASKED, State.CANCEL_REFUSED, false, "商家拒绝取消");
			return null;
		});
		app.on(SHOP, ORDER + "createRewardOrder", c -> {
			Order o = asBuyer(c);
			Double amount = AppBackend.number(need(c, "payPrice"));
			if (amount == null || amount <= 0) throw new Api.Error(BAD_PARAM, "金额无效");
			if (o.state != State.DONE || o.rewarded || o.buyerRated) throw new Api.Error(WRONG_STATE, "订单状态不允许打赏");
			Payment p = pay("R" + o.orderId, o, amount, true);
			o.rewardPayId = p.payId;
			o.rewardReason = c.param("rewardReason");
			return obj("payId", p.payId);
		});
		app.on(SHOP, "/app/notice/v1/notice/detail", c -> {
			return AppBackend.page(noticesOf(app.me(c).userId), c.param("mbook"), this::noticeRow);
		});
		app.on(SHOP, "/app/evaluation/v1/evaluation/buyerPublish", c -> {
			AppBackend.User me = app.me(c);
			Order o = party(me, need(c, "orderid"));
			if (!o.buyerId.equals(me.userId)) throw new Api.Error(NOT_FOUND, "订单不存在");
			int score = AppBackend.intParam(c, "score");
			String content = need(c, "content");
			if (score < 1 || score > 5) throw new Api.Error(BAD_PARAM, "评分无效");
			if (o.state != State.DONE || o.buyerRated) throw new Api.Error(WRONG_STATE, "订单状态不允许评价");
			o.buyerRated = true;
			o.buyerScore = score;
			o.buyerComment = content;
			AppBackend.Skill k = app.skills.get(o.skillId);
			k.evaluations.add(obj("rate", score, "uname", me.uname, "avatar", UploadHost.url(me.avatar), "content", content));
			notify(o, o.sellerId, me, "收到评价");
			return null;
		});
		app.on(SHOP, "/app/evaluation/v1/evaluation/sellerPublish", c -> {
			Order o = sellerOf(c, "orderid");
			List<String> tags = Api.indexed(c.params, "content");
			if (o.state != State.DONE || o.sellerRated) throw new Api.Error(WRONG_STATE, "订单状态不允许评价");
			o.sellerRated = true;
			o.sellerTags.addAll(tags);
			app.users.get(o.buyerId).tags.addAll(tags);
			notify(o, o.buyerId, app.users.get(o.sellerId), "商家评价了你");
			return null;
		});
		app.on(AppBackend.SERVICE, "/app/evaluation/v1/evaluation/getEvaluationTag", c -> {
			sellerOf(c, "orderid");
			return app.buyerTags;
		});
	}

	private Object place(Call c) {
		AppBackend.User me = app.me(c);
		AppBackend.Skill k = liveSkill(need(c, "skillId"));
		if (k.userId.equals(me.userId)) throw new Api.Error(BAD_PARAM, "不能预约自己的技能");
		Order o = new Order();
		o.orderId = String.valueOf(nextOrder++);
		o.skillId = k.skillId;
		o.skillTitle = k.title;
		o.unit = k.unit;
		o.price = k.price;
		o.buyerId = me.userId;
		o.sellerId = k.userId;
		o.mobile = need(c, "mobile");
		o.date = need(c, "date");
		o.address = c.param("address");
		o.des = c.param("des");
		o.created = now();
		o.payId = pay("P" + o.orderId, o, k.price, false).payId;
		orders.put(o.orderId, o);
		return obj("orderId", o.orderId, "payId", o.payId);
	}

	private Payment pay(String payId, Order o, double amount, boolean reward) {
		Payment p = new Payment();
		p.payId = payId;
		p.orderId = o.orderId;
		p.payerId = o.buyerId;
		p.amount = amount;
		p.reward = reward;
		payments.put(payId, p);
		return p;
	}

	boolean onPaid(String payId) {
		Payment p = payments.get(payId);
		if (p == null || p.paid) return false;
		Order o = orders.get(p.orderId);
		if (p.reward) {
			if (o.state != State.DONE || o.rewarded || !payId.equals(o.rewardPayId)) return false;
			o.rewarded = true;
			o.reward = p.amount;
			notify(o, o.sellerId, app.users.get(o.buyerId), "收到打赏 ¥" + money(p.amount));
		} else {
			if (o.state != State.UNPAID) return false;
			o.state = State.PAID;
			o.paidAt = now();
			notify(o, o.sellerId, app.users.get(o.buyerId), "新订单：" + o.skillTitle);
		}
		p.paid = true;
		return true;
	}

	private Object list(Call c, boolean asBuyer) {
		AppBackend.User me = app.me(c);
		List<Order> mine = new ArrayList<>();
		for (Order o : orders.values()) if ((asBuyer ? o.buyerId : o.sellerId).equals(me.userId)) mine.add(0, o);
		return AppBackend.page(mine, c.param("mbook"), o -> {
			AppBackend.User other = app.users.get(asBuyer ? o.sellerId : o.buyerId);
			return obj("age", AppBackend.age(other.birthday), "avatar", UploadHost.url(other.avatar), "gender", other.sex,
					"skillName", o.skillTitle, "totalPrice", "¥" + money(o.price), "uname", other.uname, "orderId", o.orderId,
					"orderStatus", asBuyer ? o.buyerStatus() : o.sellerStatus(), "payId", o.payId, "statusStr", o.statusText(asBuyer));
		});
	}

	int countAs(String userId, boolean asBuyer) {
		int n = 0;
		for (Order o : orders.values()) if ((asBuyer ? o.buyerId : o.sellerId).equals(userId)) n++;
		return n;
	}

	private Map<String, Object> detail(Order o, AppBackend.User me) {
		boolean asBuyer = o.buyerId.equals(me.userId);
		AppBackend.User other = app.users.get(asBuyer ? o.sellerId : o.buyerId);
		AppBackend.User buyer = app.users.get(o.buyerId);
		String payInfo = o.paidAt == 0 ? "" : "已支付 ¥" + money(o.price) + (o.rewarded ? "，打赏 ¥" + money(o.reward) : "");
		Map<String, Object> info = obj("rejectReason", o.rejectReason, "rewardReason", o.rewarded ? o.rewardReason : "",
				"avatar", UploadHost.url(other.avatar), "gender", other.sex, "age", AppBackend.age(other.birthday), "uname", other.uname,
				"imUrl", "kksh://talk?userId=" + other.userId, "uid", other.userId, "skillName", o.skillTitle,
				"totalPrice", "¥" + money(o.price), "rewardPrice", o.rewarded ? "¥" + money(o.reward) : "",
				"phone", asBuyer ? other.mobile : o.mobile);
		Map<String, Object> result = obj("orderStatus", asBuyer ? o.buyerStatus() : o.sellerStatus(), "topMsg", o.statusText(asBuyer),
				"orderId", o.orderId, "payId", o.payId, "payInfo", payInfo, "orderUserType", asBuyer ? 1 : 0, "orderInfo", info,
				"orderDetail", obj("userName", buyer.uname, "reserveAddress", o.address, "reserveTime", o.date,
						"serverId", o.orderId, "message", o.des),
				"orderProgress", obj("progressStatus", o.state.progress, "times",
						Arrays.asList(time(o.paidAt), time(o.acceptedAt), time(o.doneAt)), "orderStatusMsg", o.statusText(asBuyer)));
		if (o.buyerRated) result.put("orderBuyerComment", obj("rate", o.buyerScore, "comment", o.buyerComment));
		if (o.sellerRated) result.put("orderSellerComment", String.join("、", o.sellerTags));
		return result;
	}

	List<Notice> noticesOf(String userId) {
		List<Notice> list = new ArrayList<>();
		for (Notice n : notices) if (n.userId.equals(userId)) list.add(0, n);
		return list;
	}

	/** A notice row; serving it marks the notice read. */
	private Object noticeRow(Notice n) {
		AppBackend.User who = app.users.get(n.relatedUserId);
		Map<String, Object> row = obj("updated", (int) (n.updated / 1000), "title", n.title, "msg", n.msg, "orderId", n.orderId,
				"relatedUserId", n.relatedUserId, "avatar", UploadHost.url(who.avatar), "uname", who.uname, "unread", n.unread);
		n.unread = false;
		return row;
	}

	private void notify(Order o, String toUserId, AppBackend.User from, String title) {
		Notice n = new Notice();
		n.userId = toUserId;
		n.title = title;
		n.msg = o.skillTitle + " ¥" + money(o.price) + " · " + o.date;
		n.orderId = o.orderId;
		n.relatedUserId = from.userId;
		n.updated = now();
		notices.add(n);
	}

	/** from → to, else WRONG_STATE; the other party gets a notice. */
	private void move(Order o, State from, State to, boolean byBuyer, String notice) {
		if (o.state != from) throw new Api.Error(WRONG_STATE, "订单状态不允许此操作");
		o.state = to;
		notify(o, byBuyer ? o.sellerId : o.buyerId, app.users.get(byBuyer ? o.buyerId : o.sellerId), notice);
	}

	private AppBackend.Skill liveSkill(String skillId) {
		AppBackend.Skill k = app.skills.get(skillId);
		if (k == null || k.deleted) throw new Api.Error(NOT_FOUND, "技能不存在");
		return k;
	}

	/** An order the user is the buyer or the seller of. */
	private Order party(AppBackend.User me, String orderId) {
		Order o = orders.get(orderId);
		if (o == null || !o.buyerId.equals(me.userId) && !o.sellerId.equals(me.userId)) throw new Api.Error(NOT_FOUND, "订单不存在");
		return o;
	}

	private Order asBuyer(Call c) {
		AppBackend.User me = app.me(c);
		Order o = party(me, need(c, "orderId"));
		if (!o.buyerId.equals(me.userId)) throw new Api.Error(NOT_FOUND, "订单不存在");
		return o;
	}

	private Order asSeller(Call c) {
		return sellerOf(c, "orderId");
	}

	private Order sellerOf(Call c, String key) {
		AppBackend.User me = app.me(c);
		Order o = party(me, need(c, key));
		if (!o.sellerId.equals(me.userId)) throw new Api.Error(NOT_FOUND, "订单不存在");
		return o;
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static String time(long ms) {
		return ms == 0 ? "" : new SimpleDateFormat("MM-dd HH:mm").format(new Date(ms));
	}
}
