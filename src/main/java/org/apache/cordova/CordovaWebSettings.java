/*
 * Declares the web view settings the engine exposes: cache mode and user-agent string.
 */
package org.apache.cordova;

public interface CordovaWebSettings {
    void setCacheMode(int cacheMode);
    void setUserAgentString(String userAgent);
    String getUserAgentString();
}
