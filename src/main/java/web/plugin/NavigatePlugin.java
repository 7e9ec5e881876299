/*
 * Intercepts URLs the Cordova WebView is about to load and routes app-specific ones to native
 * code. The query string is decoded into a map, and the scheme and host then pick one of three
 * paths. An mgj apkdownload link opens an installed package or downloads an allow-listed APK.
 * Other xd, mgj or brivazo schemes go to MG2Uri, and anything else is left to the WebView. The
 * last two paths close the current activity when the query carries popself=1.
 */
package web.plugin;

import android.net.Uri;
import android.util.Log;

import com.ixronex.utils.ApkHelper;
import com.ixronex.utils.MGPreferenceManager;
import com.google.gson.Gson;
import com.bellano.app.MGApp;
import com.bellano.util.MG2Uri;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import web.util.WelcomePopData;
import web.webplugins.MGBasePlugin;

public class NavigatePlugin extends MGBasePlugin {
    private static final String TAG = "NavigatePlugin";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        // Stays false unless a branch finishes its native handling, so after any exception the
        // WebView loads the URL itself.
        boolean rst = false;
        try {
            Uri uri = Uri.parse(url);
            URI aURI = URI.create(url);

            List<NameValuePair> params = URLEncodedUtils.parse(aURI, "utf-8");
            HashMap<String, String> hmPairs = new HashMap<>();
            // With a repeated query key the last value wins, so popself=0&popself=1 gives 1.
            for (NameValuePair item : params) {
                hmPairs.put(item.getName(), item.getValue());
            }
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // Checked before the generic branch, which would also match scheme mgj.
            if (scheme.equals("mgj") && host.equals("apkdownload")) {
                String downloadUrl = hmPairs.get("url");
                Gson gson = new Gson();
                WelcomePopData data = gson.fromJson(MGPreferenceManager.instance().getString("key_welcome_pop_data"), WelcomePopData.class);
                // The package name comes from the welcome-pop JSON saved in preferences, not from
                // the URL, and when that package is installed the download URL is ignored.
                if (ApkHelper.checkApkExist(MGApp.sApp, data.getResult().getPkgName())) {
                    ApkHelper.openApk(MGApp.sApp, data.getResult().getPkgName());
                } else if (Config.isUrlWhiteListed(downloadUrl)) {
                    ApkHelper.downloadTheApk(downloadUrl, cordova.getActivity());
                }
                // Reported as handled even when neither open nor download ran, so a URL that is
                // not allow-listed is never loaded by the WebView.
                rst = true;
            } else if (scheme.startsWith("xd") || scheme.startsWith("mgj") || scheme.equals("brivazo")) {
                MG2Uri.toUriAct(cordova.getActivity(), url);
                if (hmPairs.containsKey("popself") && hmPairs.get("popself").equals("1")) {
                    cordova.getActivity().finish();
                }
                rst = true;
            } else if (hmPairs.containsKey("popself") && hmPairs.get("popself").equals("1")) {
                cordova.getActivity().finish();
            }
        } catch (Exception e) {
            Log.e(TAG, "onOverrideUrlLoading failed for " + url, e);
        }
        return rst;
    }

}
