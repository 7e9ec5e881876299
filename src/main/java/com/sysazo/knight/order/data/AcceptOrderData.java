package com.sysazo.knight.order.data;

import com.bellano.model.MGBaseData;

/**
 * Reply of the seller's accepting an order; only its status is read.
 */
public class AcceptOrderData extends MGBaseData {
}
