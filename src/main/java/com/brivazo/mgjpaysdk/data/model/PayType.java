package com.brivazo.mgjpaysdk.data.model;

/**
 * What the cashier desk is opened for: a bill or an order asks before leaving, anything else
 * (Other) closes at once. Not the pay channel (that is data.sys.PayType).
 */
public enum PayType {
    Other, Bill, Order
}
