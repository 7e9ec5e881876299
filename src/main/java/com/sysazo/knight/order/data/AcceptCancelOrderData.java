package com.sysazo.knight.order.data;

import com.bellano.model.MGBaseData;

/**
 * Reply of the seller's agreeing to a cancel request; only its status is read.
 */
public class AcceptCancelOrderData extends MGBaseData {
}
