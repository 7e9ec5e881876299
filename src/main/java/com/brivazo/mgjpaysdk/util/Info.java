/*
 * Reads SDK values stored under fixed keys through PreferenceManager: source, CPS channel, server
 * version code and server time difference. Missing keys give PreferenceManager's defaults: "" for
 * strings, 0 for the version code (or -1 when the context is null) and 0 for the time difference.
 */
package com.brivazo.mgjpaysdk.util;

import android.content.Context;

/**
 * Describe UserInfo.
 *
 */
public class Info {

    public static String getSource(Context context) {
        return PreferenceManager.getString(context, KEY_SOURCE);
    }

    public static String getCpsSource(Context context) {
        return PreferenceManager.getString(context, CPS_CHANNLE_KEY);
    }

    public static int getVersionCode(Context context) {
        return PreferenceManager.getInt(context, KEY_SERVER_VERSION_CODE);
    }

    public static final String KEY_SOURCE = "key_source";
    public static final String CPS_CHANNLE_KEY = "cps_channle_key";
    public static final String KEY_SERVER_VERSION_CODE = "key_ver_code";
    public static final String KEY_SERVER_TIME_DIFF = "key_server_time";


    /**
     * ServerTimeUtil multiplies this value by 1000 and adds it to local milliseconds, so it is
     * kept in seconds.
     */
    public static long getServerTimeDiff(Context context) {
        return PreferenceManager.getLong(context, KEY_SERVER_TIME_DIFF, 0);
    }

}
