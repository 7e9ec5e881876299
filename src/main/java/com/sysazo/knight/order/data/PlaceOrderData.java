/*
 * Wraps the reply to placing an order and exposes only the new order id and pay id. The outer
 * getters go through getResult, which supplies an empty Result if needed. The Result getters turn
 * null or empty values into "", so both always return a non-null string.
 */
package com.sysazo.knight.order.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

public class PlaceOrderData extends MGBaseData {

	private Result result;
	
	public Result getResult(){
		if(result == null){
			result = new Result();
		}
		return result;
	}
	
	/**
	 * 返回订单id
	 */
	public String getOrderId() {
		return getResult().getOrderId();
	}

	/**
	 * 返回支付id
	 */
	public String getPayId() {
		return getResult().getPayId();
	}

	public static class Result {

		private String orderId;

		private String payId;

		public String getOrderId() {
			if (TextUtils.isEmpty(orderId)) {
				orderId = "";
			}
			return orderId;
		}

		public String getPayId() {
			if (TextUtils.isEmpty(payId)) {
				payId = "";
			}
			return payId;
		}

	}
}
