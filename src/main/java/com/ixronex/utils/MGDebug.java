/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into "null", and
 * printStackTrace logs under the MGDebug tag and ignores null.
 */
package com.ixronex.utils;

import android.util.Log;

/**
 * Logging used across the libraries.
 */
public final class MGDebug {
    private static final String TAG = "MGDebug";

    private MGDebug() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        // The throwable's toString is the message, and its stack trace follows.
        Log.e(tag, String.valueOf(e), e);
    }

    public static void printStackTrace(Throwable e) {
        if (e != null) {
            Log.e(TAG, "", e);
        }
    }
}
