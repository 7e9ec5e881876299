package com.sysazo.knight.order.data;

import com.bellano.model.MGBaseData;

/**
 * Reply of the buyer's rating of the seller; only its status is read.
 */
public class RateSellerData extends MGBaseData {
}
