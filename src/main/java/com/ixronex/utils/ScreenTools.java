/*
 * Converts dip to pixels and reports the screen's width, height and density. One instance serves
 * the whole process, and each call reads the application context's current DisplayMetrics.
 */
package com.ixronex.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density conversions.
 */
public final class ScreenTools {
    private static ScreenTools sInstance = null;
    private final Context mContext;

    private ScreenTools(Context context) {
        // Keeping the application context means the shared instance does not hold on to the
        // activity that first asked for it.
        mContext = context.getApplicationContext();
    }

    public static synchronized ScreenTools instance(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenTools(context);
        }
        return sInstance;
    }

    private DisplayMetrics metrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    public int dip2px(float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dip at density
        // 1.5 is 4.5, which becomes 5, where a plain cast would give 4.
        return (int) (dip * metrics().density + 0.5f);
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    public int getScreenDensityDpi() {
        return metrics().densityDpi;
    }

    public float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
