package com.sysazo.knight.pay.data;

import com.bellano.model.MGBaseData;

/**
 * Reply of the app server's createPayRequest; only its status is used.
 */
public class MGPayRequestData extends MGBaseData {
}
