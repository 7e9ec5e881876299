/*
 * Wraps text in a font tag of the given color. The text is HTML-escaped but the color is not, and
 * empty or null text gives "".
 */
package com.ixronex.utils;

import android.text.TextUtils;

/**
 * Bits of HTML for Html.fromHtml.
 */
public final class HtmlTools {
    private HtmlTools() {
    }

    public static String makeHtmlStr(String text, String color) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return "<font color=\"" + color + "\">" + TextUtils.htmlEncode(text) + "</font>";
    }
}
