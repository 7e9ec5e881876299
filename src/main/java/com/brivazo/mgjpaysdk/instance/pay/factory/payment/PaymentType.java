/*
 * Lists the payment channels; each params subclass constructor sets exactly one of these.
 */
package com.brivazo.mgjpaysdk.instance.pay.factory.payment;

public enum PaymentType {
    moguPay,
    aliPay,
    wechatPay,
    upPay;
}
