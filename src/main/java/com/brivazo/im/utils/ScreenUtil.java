/*
 * Converts between dp and pixels with the system display density, rounding: 10 dp at density 1.5
 * gives 15 px.
 */
package com.brivazo.im.utils;

import android.content.res.Resources;

/**
 * dp and px of the screen.
 */
public class ScreenUtil {

    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int px2dp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
