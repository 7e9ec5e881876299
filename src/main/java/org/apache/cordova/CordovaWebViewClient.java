/*
 * Relays page-lifecycle, loading, request-interception and SSL-error events from the web view to
 * an installed CordovaWebViewClientInterface. When none is installed, void events are ignored, URL
 * overriding reports false and interception returns null.
 */
package org.apache.cordova;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

public class CordovaWebViewClient {
    /**
     * Checked for null on every call, so it can be installed or replaced at any time.
     */
    CordovaWebViewClientInterface clientInterface = null;
    public void setCordovaWebViewClientInterface(CordovaWebViewClientInterface client) {
        clientInterface = client;
    }
    public boolean shouldOverrideUrlLoading(CordovaWebView view, String url) {
        if (clientInterface != null) {
            return clientInterface.shouldOverrideUrlLoadingInternal(view, url);
        } else {
            return false;
        }
    }

    public void onPageStarted(CordovaWebView view, String url, Bitmap favicon) {
        if (clientInterface != null) {
            clientInterface.onPageStartedInternal(view, url, favicon);
        }
    }

    public void onPageFinished(CordovaWebView view, String url) {
        if (clientInterface != null) {
            clientInterface.onPageFinishedInternal(view, url);
        }
    }

    public void onReceivedError(CordovaWebView view, int errorCode, String description, String failingUrl) {
        if (clientInterface != null) {
            clientInterface.onReceivedErrorInternal(view, errorCode, description, failingUrl);
        }
    }

    public WebResourceResponse shouldInterceptRequest(CordovaWebView view, String url) {
        if (clientInterface != null) {
            return clientInterface.shouldInterceptRequestInternal(view, url);
        } else {
            return null;
        }
    }
    /**
     * Reduces the request to its URL string and reuses the string overload, so the interface sees
     * only the URL and never the request's headers or method.
     */
    public WebResourceResponse shouldInterceptRequest(CordovaWebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    public void onReceivedSslError(CordovaWebView view, SslErrorHandler handler, SslError error) {
        if (clientInterface != null) {
            clientInterface.onReceivedSslErrorInternal(view, handler, error);
        }
    }
}
