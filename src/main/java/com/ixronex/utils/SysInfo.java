/*
 * Holds the OS release string and tells whether the device's active network is a connected Wi-Fi
 * link.
 */
package com.ixronex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * System facts.
 */
public final class SysInfo {
    /**
     * The OS version, e.g. "15".
     */
    public static final String M_SYS = Build.VERSION.RELEASE;

    private SysInfo() {
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns false when the service or the active network is missing, when the network is not
        // connected, or for any other network type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
