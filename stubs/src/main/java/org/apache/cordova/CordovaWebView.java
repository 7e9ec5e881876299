// Stand-in for Cordova's CordovaWebView (part of the small replacement of the Cordova 3.x core this
// fork needs). In this fork it is the engine-neutral view the app and the plugins see; the engine
// here is the system WebView (SystemWebView), so the view casts in the app's code hold.
package org.apache.cordova;

import android.content.Context;

public interface CordovaWebView {
    String getTitle();

    String getUrl();

    Context getContext();

    /** Loads a page; a "javascript:" URL runs the script in the current page. */
    void loadUrl(String url);

    void loadData(String data, String mimeType, String encoding);

    CordovaResourceApi getResourceApi();

    CordovaWebSettings getCordovaSettings();

    /** Installs the app's client; it is handed the engine's default handler for its super calls. */
    void setWebViewClient(CordovaWebViewClient client);

    /** Hands a plugin's result to the page's callback of that exec call. */
    void sendPluginResult(PluginResult result, String callbackId);
}
