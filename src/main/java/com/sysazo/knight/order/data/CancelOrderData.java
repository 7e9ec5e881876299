package com.sysazo.knight.order.data;

import com.bellano.model.MGBaseData;

/**
 * Reply of a buyer's cancel or cancel request; only its status is read.
 */
public class CancelOrderData extends MGBaseData {
}
