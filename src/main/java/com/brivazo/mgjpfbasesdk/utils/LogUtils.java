package com.brivazo.mgjpfbasesdk.utils;

import android.util.Log;

/**
 * The pay libraries' log, under one tag.
 */
public class LogUtils {
    private static final String TAG = "paysdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logStackTrace(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
