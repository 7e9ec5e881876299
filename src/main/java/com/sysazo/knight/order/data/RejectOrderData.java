package com.sysazo.knight.order.data;

import com.bellano.model.MGBaseData;

/**
 * Reply of the seller's rejecting an order; only its status is read.
 */
public class RejectOrderData extends MGBaseData {
}
