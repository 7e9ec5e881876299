/*
 * Lists the sub-types of a moguPay payment, carried by MoguPayParams as its type.
 */
package com.brivazo.mgjpaysdk.instance.pay.factory.payment;

public enum MoguPayType {
    balance,
    fund,
    MAILO,
    card,
    addNew;
}
