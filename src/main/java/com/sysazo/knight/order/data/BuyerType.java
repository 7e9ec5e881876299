/*
 * Holds integer status codes for an order as seen from the buying side, with each meaning given in
 * the Chinese comment above it. The codes group by tens: 0-2 unpaid, 10-12 paid, 20-21 not
 * accepted, 30-31 rejected, 40-45 accepted or refund requested, and 90-99 finished.
 */
package com.sysazo.knight.order.data;

/**
 * Values are plain ints rather than an enum, so nothing rejects a code outside this set.
 * Declaration order does not follow value order: NOT_PAY_CANCEL is 2 and NOT_PAY_TIMEOUT is 1, so
 * match on the number, not the position.
 */
public class BuyerType {
	/**
	 * 等待付款
	 */
	public static final int NOT_PAY = 0;
	/**
	 * 等待付款/商家已取消订单
	 */
	public static final int NOT_PAY_CANCEL = 2;
	/**
	 * 交易关闭/订单超时未付款自动关闭
	 */
	public static final int NOT_PAY_TIMEOUT = 1;
	/**
	 * 等待接单
	 */
	public static final int PAID = 10;
	/**
	 * 等待退款/商家已拒绝接单
	 */
	public static final int PAID_CANCELED = 11;
	/**
	 * 交易取消/商家已拒绝接单,钱已退回钱包
	 */
	public static final int PAID_CANCELED_REFUND = 12;
	/**
	 * 款已经退回钱包
	 */
	public static final int NOT_ACCEPT_REFUND = 21;
	/**
	 * 商家未接单
	 */
	public static final int NOT_ACCEPT = 20;
	/**
	 * 等待打赏
	 */
	public static final int ACCEPT = 40;
	/**
	 * 商家已同意退款
	 */
	public static final int REQUEST_CANCEL_ACCEPT = 42;
	/**
	 * 商家拒绝退款 申请仲裁
	 */
	public static final int REQUEST_CANCEL_REJECT = 44;
	/**
	 * 商家拒绝退款 保留仲裁权
	 */
	public static final int REQUEST_CANCEL_REJECT_GUARDRIGHT = 45;
	/**
	 * 商家已同意退款,已退款
	 */
	public static final int REQUEST_CANCEL_ACCEPT_REFUND = 43;
	/**
	 * 发起退款取消
	 */
	public static final int ACCEPT_REQUEST_CANCEL = 41;
	/**
	 * 已完成未打赏无评论
	 */
	public static final int END_NO_REWARD_NO_COMMENT = 90;
	/**
	 * 已完成无评论
	 */
	public static final int END_NO_COMMENT = 91;
	/**
	 * 已完成
	 */
	public static final int END = 99;
	/**
	 * 拒单
	 */
	public static final int REJECTED = 30;
	/**
	 * 拒单退款
	 */
	public static final int REJECTED_REFUND = 31;

}
