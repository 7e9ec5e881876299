package com.sysazo.knight.utils;

/**
 * Guard against a double tap on list cards and category tiles.
 */
public class ClickUtils {
    private static long lastClickTime;

    /**
     * True within 500 ms of the last accepted click; only accepted clicks move the mark.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long gap = time - lastClickTime;
        if (gap >= 0 && gap <= 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
