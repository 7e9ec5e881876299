package com.sysazo.knight.order.data;

import com.bellano.model.MGBaseData;

/**
 * Reply of the seller's declining a cancel request; only its status is read.
 */
public class RejectCancelOrderData extends MGBaseData {
}
