package com.sysazo.knight.order.data;

import com.bellano.model.MGBaseData;

/**
 * Reply of the buyer's confirming an order done; only its status is read.
 */
public class FinishOrderData extends MGBaseData {
}
