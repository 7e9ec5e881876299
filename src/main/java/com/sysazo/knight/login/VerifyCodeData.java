package com.sysazo.knight.login;

import com.bellano.model.MGBaseData;

/**
 * Reply of the SMS code request; only its status is read.
 */
public class VerifyCodeData extends MGBaseData {
}
