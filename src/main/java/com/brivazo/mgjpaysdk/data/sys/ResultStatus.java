/*
 * Enumerates the four outcome states that a PaymentResult can carry.
 */
package com.brivazo.mgjpaysdk.data.sys;

/**
 * 支付或流程结束时的结果状态
 *
 */
public enum ResultStatus {
	SUCCESS, FAIL, CANCEL, UNKNOW
}
