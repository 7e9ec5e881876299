// Stand-in for the Crosswalk engine's XWalkCordovaView (Crosswalk is not on Maven Central and its
// web runtime can't be had; the app runs on the system WebView). The one member the app calls,
// syncCookies, writes the cookies to the system WebView's CookieManager instead: each entry is
// (URL or domain) -> cookie line ("name=value; ...").
package org.apache.cordova.engine.crosswalk;

import android.webkit.CookieManager;

import java.util.Map;

public class XWalkCordovaView {
    private XWalkCordovaView() {
    }

    public static void syncCookies(Map<String, String> cookies) {
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (cookie.getKey() != null && cookie.getValue() != null) {
                manager.setCookie(cookie.getKey(), cookie.getValue());
            }
        }
        manager.flush();
    }
}
