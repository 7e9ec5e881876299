/*
 * Receives the web view events that CordovaWebViewClient forwards; the two non-void methods supply
 * the values it returns: whether a URL load is overridden, and an optional intercepted response.
 */
package org.apache.cordova;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.WebResourceResponse;

public interface CordovaWebViewClientInterface {
    public boolean shouldOverrideUrlLoadingInternal(CordovaWebView view, String url);
    public void onPageStartedInternal(CordovaWebView view, String url, Bitmap favicon);
    public void onPageFinishedInternal(CordovaWebView view, String url);
    public void onReceivedErrorInternal(CordovaWebView view, int errorCode, String description, String failingUrl);
    public WebResourceResponse shouldInterceptRequestInternal(CordovaWebView view, String url);
    public void onReceivedSslErrorInternal(CordovaWebView view, SslErrorHandler handler, SslError error);
}
