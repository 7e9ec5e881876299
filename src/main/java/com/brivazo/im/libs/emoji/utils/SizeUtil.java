/*
 * Derives emoji cell and panel sizes in dp from screen metrics and converts between dp and px,
 * with fixed fallbacks when no context is given.
 */
package com.brivazo.im.libs.emoji.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class SizeUtil {

    /**
     * Panel is 5.5 cells tall, so a cell of 40 gives 220; 300 without a context.
     */
    public static int getDefaultPannelHeight(Context context) {
        return context != null ? (int) (getElementSize(context) * 5.5) : 300;
    }

    /**
     * Width breakpoints are checked before height ones; dpWidth / 6 is kept only when no branch
     * matches, including a screen up to 640dp tall with more than 1280 pixels.
     */
    public static int getElementSize(Context context) {
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int dpHeight = px2dp(context, dm.heightPixels);
            int dpWidth = px2dp(context, dm.widthPixels);
            int size = dpWidth / 6;
            if (dpWidth >= 800) {
                size = 60;
            } else if (dpWidth >= 650) {
                size = 55;
            } else if (dpWidth >= 600) {
                size = 50;
            } else if (dpHeight <= 400) {
                size = 20;
            } else if (dpHeight <= 480) {
                size = 25;
            } else if (dpHeight <= 520) {
                size = 30;
            } else if (dpHeight <= 570) {
                size = 35;
            } else if (dpHeight <= 640) {
                if (dm.heightPixels <= 960) {
                    size = 35;
                } else if (dm.heightPixels <= 1000) {
                    size = 45;
                } else if (dm.heightPixels <= 1280) {
                    size = 50;
                }
            }
            return size;
        }
        return 40;
    }


    public static int dp2px(Context context, float dipValue) {
        float m = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest, so 10dp at density 2.75 gives 28.
        return (int) (dipValue * m + 0.5f);
    }


    public static int px2dp(Context context, float pxValue) {
        float m = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / m + 0.5f);
    }
}
