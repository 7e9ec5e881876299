/*
 * Holds integer order status codes as seen from the selling side. Some names match BuyerType but
 * the values do not: ACCEPT is 30 here and 40 there, and REJECTED is 20 here and 30 there, so a
 * code means something only against the right table.
 */
package com.sysazo.knight.order.data;

/**
 * Even end states differ: END_NO_COMMENT is 90 here but 91 in BuyerType, where 90 is
 * END_NO_REWARD_NO_COMMENT.
 */
public class SellerType {

	/**
	 * 待付款
	 */
	public static final int NOT_PAID = 0;
	/**
	 * 已取消-交易关闭
	 */
	public static final int NOT_PAID_CANCEL = 1;
	/**
	 * 已取消-未付款超时系统取消
	 */
	public static final int NOT_PAID_TIME_OUT = 2;
	/**
	 * 待接单
	 */
	public static final int PAID = 3;
	/**
	 * 已取消-超时系统取消
	 */
	public static final int TIMEOUT=10;
	

	/**
	 * 已取消-用户或者客服取消
	 */
	public static final int CANCELED = 11;
	/**
	 * 待服务(已接单)
	 */
	public static final int ACCEPT = 30;
	/**
	 * 已拒绝
	 */
	public static final int REJECTED = 20;
	/**
	 * 用户退款，等待收单仲裁
	 */
	public static final int REQUEST_CANCEL = 31;
	/**
	 * 已拒绝并退款(同意退款)
	 */
	public static final int REQUEST_CANCEL_ACCEPT = 32;
	/**
	 * 拒绝退款，申请仲裁
	 */
	public static final int REQUEST_CANCEL_REJECT = 33;
	/**
	 * 拒绝退款，保留仲裁权
	 */
	public static final int REQUEST_CANCEL_REJECT_GUARDRIGHT = 34;
	/**
	 * 用户已经打赏并评价
	 */
	public static final int END = 99;
	/**
	 * 用户未打赏未评价
	 */
	public static final int END_NO_COMMENT = 90;

}
