/*
 * Maps a raw URL for debugging; this default returns it unchanged.
 */
package org.apache.cordova;

public class CordovaWebViewDebugClient {
    public String getMapUrl(String rawUrl) {
        return rawUrl;
    }
}
