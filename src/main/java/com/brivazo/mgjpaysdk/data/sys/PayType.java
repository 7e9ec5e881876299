/*
 * Enumerates the payment channels that a PaymentResult in this package can report.
 */
package com.brivazo.mgjpaysdk.data.sys;

/**
 * 支付方式列表
 *
 */
public enum PayType {
	wechatPay,
	upPay,
	cft,
	shortcut,
	aliPay,
	balance,
	fund,
	MAILO,
	other
	
}
