package com.brivazo.im.utils;

/**
 * Number parsing.
 */
public class NumberUtil {

    /** Throws NumberFormatException for text that is not a whole number. */
    public static int stringToInt(String text) {
        return Integer.parseInt(text == null ? "" : text.trim());
    }
}
