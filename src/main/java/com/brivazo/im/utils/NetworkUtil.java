/*
 * Classifies connectivity as none, Wi-Fi or non-Wi-Fi from ConnectivityManager, with
 * getNetWorkType building on isNetWorkAvalible.
 */
package com.brivazo.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public final static int NONETWORK = 0;
	public final static int WIFI = 1;
	public final static int NOWIFI = 2;

	public static int getNetWorkType(Context context) {
		// Starts at WIFI and is only lowered: mobile data up with Wi-Fi off gives NOWIFI (2), and
		// no usable network gives NONETWORK (0).
		int netWorkType = WIFI;
		if (!isNetWorkAvalible(context)) {
			netWorkType = NONETWORK;
		} else {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// A Wi-Fi link that is still connecting already counts as WIFI.
			if (!cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {

				netWorkType = NOWIFI;
			}
		}
		return netWorkType;
	}
	
	public static boolean isNetWorkAvalible(Context con) {

		boolean ret = false;

		try {
			if (null != con) {
				ConnectivityManager cm = (ConnectivityManager) con.getSystemService(
						Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// True only when Wi-Fi info exists, Wi-Fi or mobile (if present) is connected and
					// the active network is available. Any exception gives false.
					if (wifi != null) {
						if (wifi.isConnected() || (gprs != null && gprs.isConnected())) {
							// Both link checks can pass while the active network is unavailable,
							// so the active network's state decides the result.
							NetworkInfo actNet = cm.getActiveNetworkInfo();// 获取网络连接信息
							if (actNet != null) {
								if (actNet.isAvailable())
									ret = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
}
