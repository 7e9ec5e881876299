/*
 * Reads cookies through a pluggable client and writes them through the Crosswalk view; one shared
 * instance is created lazily on the first getInstance call.
 */
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.engine.crosswalk.XWalkCordovaView;

/**
 * Cookie Manager.
 * This class is responsible for get & set cookies
 * 1. getCookies(): return current cookies
 * 2. setCookies(): set cookies
 */

public class CordovaCookieManager {
    private static String TAG = "CordovaCookieManager";
    private static CordovaCookieManager sManager = null;
    /**
     * With no client set, getCookies returns a new empty map.
     */
    private CordovaCookieManagerClient mClient = null;
    public static CordovaCookieManager getInstance() {
        if (sManager == null) {
            sManager = new CordovaCookieManager();
        }
        return sManager;
    }
    public void setClient(CordovaCookieManagerClient client) {
        mClient = client;
    }
    public Map<String, String> getCookies() {
        Map<String, String> cookies = new HashMap<>();
        if (mClient != null) {
            cookies = mClient.getCookies();
        }
        return cookies;
    }
    public void setCookies(Map<String, String> cookies) {
        // Any Error or Exception from the sync is caught and discarded, so the call returns
        // normally either way.
        try {
            XWalkCordovaView.syncCookies(cookies);
        } catch (Error | Exception e) {
        }
    }
    /**
     * Default client returning a fresh empty map; a subclass overriding getCookies supplies real
     * values.
     */
    public static class CordovaCookieManagerClient {
        public Map<String, String> getCookies() {
            return new HashMap<>();
        }
    }

}
