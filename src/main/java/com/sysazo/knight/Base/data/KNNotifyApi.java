/*
 * Holds one constant endpoint URL for other code to reference.
 */
package com.sysazo.knight.Base.data;

public class KNNotifyApi {

	// Host相关
    public static final String SAVE_CLIENT_URL = "http://www.app-service.example/app/user/v1/push/saveclient";
}
