// Stand-in for the fork's system-WebView engine (part of the small replacement of the Cordova 3.x
// core this fork needs). A WebView that is the CordovaWebView: it turns the WebView's callbacks into
// calls on the app's CordovaWebViewClient (whose super calls reach the default handler below:
// plugins first for each URL, other schemes to the system, errors to the controller), and carries
// the page bridge: the page's cordova.android.js calls _cordovaNative.exec(service, action,
// callbackId, argsJson); the plugin runs on the UI thread and its result comes back as
// cordova.callbackFromNative(callbackId, ok, status, [message]).
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.List;

/**
 * Sets JavaScript, DOM storage and file access on, puts EngineClient under the WebView, and routes
 * its callbacks through whichever CordovaWebViewClient was set last, each one given a new
 * DefaultHandler. Called off the main thread, loadUrl reposts itself to the UI thread; it does
 * nothing once destroy has set the destroyed flag, and it runs javascript: URLs through
 * evaluateJavascript. Bridge.exec also moves to the UI thread and skips the plugins after destroy.
 * By default SSL errors are cancelled, and any scheme other than http(s), file, data, about or
 * javascript that no plugin claims goes to another activity.
 */
public class SystemWebView extends WebView implements CordovaWebView {
    /** The name of the bridge object in the page. */
    public static final String BRIDGE_NAME = "_cordovaNative";

    private final Activity activity;
    private final CordovaController controller;
    private final PluginManager pluginManager;
    private final CordovaResourceApi resourceApi;
    private CordovaWebViewClient client;
    private boolean destroyed;

    public SystemWebView(CordovaController controller, List<ConfigXmlParser.PluginEntry> plugins) {
        super(controller.getActivity());
        this.activity = controller.getActivity();
        this.controller = controller;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        resourceApi = new CordovaResourceApi(activity);
        super.setWebViewClient(new EngineClient());
        setWebViewClient(new CordovaWebViewClient());
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        pluginManager = new PluginManager(this, controller, plugins);
        if (ThousandSunnyStatistics.listener != null) ThousandSunnyStatistics.listener.onWebViewType("system");
    }

    @Override
    public void loadUrl(final String url) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    loadUrl(url);
                }
            });
        } else if (destroyed) {
            return;
        } else if (url != null && url.startsWith("javascript:")) {
            evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    public CordovaResourceApi getResourceApi() {
        return resourceApi;
    }

    @Override
    public CordovaWebSettings getCordovaSettings() {
        final WebSettings settings = getSettings();
        return new CordovaWebSettings() {
            public void setCacheMode(int cacheMode) {
                settings.setCacheMode(cacheMode);
            }

            public void setUserAgentString(String userAgent) {
                settings.setUserAgentString(userAgent);
            }

            public String getUserAgentString() {
                return settings.getUserAgentString();
            }
        };
    }

    @Override
    public void setWebViewClient(CordovaWebViewClient client) {
        client.setCordovaWebViewClientInterface(new DefaultHandler());
        this.client = client;
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        boolean ok = result.getStatus() == PluginResult.Status.OK || result.getStatus() == PluginResult.Status.NO_RESULT;
        // The keep-callback argument is always false here, while Cordova passes the result's
        // keepCallback flag, so the page drops each callback after its first result.
        loadUrl("javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok + ","
                + result.getStatus().ordinal() + ",[" + result.getMessage() + "],false);");
    }

    @Override
    public void destroy() {
        destroyed = true;
        pluginManager.onDestroy();
        super.destroy();
    }

    /** The object the page's bridge script calls. */
    public final class Bridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String argsJson) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!destroyed) pluginManager.exec(service, action, callbackId, argsJson);
                }
            });
        }
    }

    /** Passes the WebView's callbacks to the app's CordovaWebViewClient. */
    private class EngineClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(SystemWebView.this, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(SystemWebView.this, request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.onPageStarted(SystemWebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(SystemWebView.this, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(SystemWebView.this, errorCode, description, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return client.shouldInterceptRequest(SystemWebView.this, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return client.shouldInterceptRequest(SystemWebView.this, request.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(WebView view, final android.webkit.SslErrorHandler handler, SslError error) {
            client.onReceivedSslError(SystemWebView.this, new SslErrorHandler() {
                public void cancel() {
                    handler.cancel();
                }

                public void proceed() {
                    handler.proceed();
                }
            }, error);
        }
    }

    /** What the app's client reaches with its super calls. */
    private class DefaultHandler implements CordovaWebViewClientInterface {
        public boolean shouldOverrideUrlLoadingInternal(CordovaWebView view, String url) {
            if (pluginManager.onOverrideUrlLoading(url)) return true;
            String scheme = Uri.parse(url).getScheme();
            if (scheme == null || scheme.matches("(?i)https?|file|data|about|javascript")) return false;
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                LOG.e("SystemWebView", "no activity for " + url);
            }
            return true;
        }

        public void onPageStartedInternal(CordovaWebView view, String url, Bitmap favicon) {
        }

        public void onPageFinishedInternal(CordovaWebView view, String url) {
        }

        public void onReceivedErrorInternal(CordovaWebView view, int errorCode, String description, String failingUrl) {
            controller.onReceivedError(errorCode, description, failingUrl);
        }

        public WebResourceResponse shouldInterceptRequestInternal(CordovaWebView view, String url) {
            return null;
        }

        public void onReceivedSslErrorInternal(CordovaWebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }
}
