/*
 * Answers the page's "isInstalled" query. The first argument is parsed into AppInfo, and its
 * android field is checked with ApkHelper.checkApkExist; the resulting boolean goes back as an OK
 * result.
 */
package web.webplugins;

import android.text.TextUtils;

import com.ixronex.utils.ApkHelper;
import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class AppPlugin extends MGBasePlugin{
    
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }
    
    public class AppInfo {
        public String ios, android;
    }
    
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean ret = true;
        
        if (cordova.getActivity().isFinishing()) {
            return ret;
        }
        if (action.equals("isInstalled") && args.length() >0) {
            AppInfo appInfo = new Gson().fromJson(args.getString(0), AppInfo.class);
            // An empty or absent android field, e.g. {"ios":"x"}, yields the error "Invalid key";
            // the ios field is not read here.
            if (!TextUtils.isEmpty(appInfo.android)) {
                boolean isExist = ApkHelper.checkApkExist(cordova.getActivity(), appInfo.android);
                sendCallbackContextResult(callbackContext, new PluginResult(PluginResult.Status.OK
                        , isExist));
            } else {
                sendCallbackContextError(callbackContext, "Invalid key");
            }
      }else {
          // Any other action, or "isInstalled" with no arguments, returns false so Cordova reports
          // an unknown action.
          ret = false;
      }
      return ret;
    }
}
