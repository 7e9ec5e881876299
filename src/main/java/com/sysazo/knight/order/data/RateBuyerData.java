package com.sysazo.knight.order.data;

import com.bellano.model.MGBaseData;

/**
 * Reply of the seller's rating of the buyer; only its status is read.
 */
public class RateBuyerData extends MGBaseData {
}
