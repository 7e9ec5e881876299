/*
 * Intercepts URLs the web view is about to load and routes them. App-scheme links open native
 * screens through MG2Uri, and other URLs are replaced by a local file path from
 * WebComponentManager when one exists. A true return tells Cordova the load was handled; false
 * lets the web view load the URL itself. Outside the apkdownload case, a query parameter popself=1
 * also finishes the current activity.
 */
package com.sysazo.knight.web.plugin;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bellano.util.MG2Uri;
import com.brivazo.webcontainer4android.core.manager.WebComponentManager;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import web.webplugins.MGBasePlugin;

public class NavigatePlugin extends MGBasePlugin {

    private static final String TAG = "NavigatePlugin";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        boolean res = false;
        try{
            Uri uri = Uri.parse(url);
            // Query parameters go into a map, and a repeated name keeps its last value. URI.create
            // throws on characters it rejects; that lands in the catch and returns false.
            List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url), "utf-8");
            HashMap<String, String> hmParas = new HashMap<String, String>();
            for (NameValuePair p : params) {
                hmParas.put(p.getName(), p.getValue());
            }
            // A relative URL has no scheme, so scheme.equals throws NullPointerException, which is
            // caught and gives false.
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme.equals("mgj") && host.equals("apkdownload")) {
                String apkUrl = hmParas.get("url");
                res = true;
            } else if (scheme.startsWith("xd") || scheme.startsWith("mgj") || scheme.equals("brivazo")) {
                MG2Uri.toUriAct(cordova.getActivity(), url);
                if (hmParas.containsKey("popself") && hmParas.get("popself").equals("1")) {
                    cordova.getActivity().finish();
                }
                res = true;
            } else {
                if (hmParas.containsKey("popself") && hmParas.get("popself").equals("1")) {
                    cordova.getActivity().finish();
                }

                // An empty path leaves res false, so the web view loads the original URL even if
                // the activity was just finished.
                String result = WebComponentManager.getInstance(cordova.getActivity().getApplicationContext()).getWebContainerFilePath(url);
                if (!TextUtils.isEmpty(result)) {
                    webView.loadUrl(result);
                    res = true;
                }
            }

        }catch (Exception e){
            Log.e(TAG, "onOverrideUrlLoading failed for " + url, e);
        }
        return res;
    }
}
