/*
 * Serves two page requests. "getDeviceInfo" builds a fresh DeviceInfo and returns it as a JSON
 * string. "signParams" parses a flat string map, has BaseApi add signing parameters, and returns
 * the result as a JSON string. Other actions, "signParams" without arguments, and failures while
 * signing make execute return false.
 */
package web.webplugins;

import com.ixronex.utils.MGDebug;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellano.api.BaseApi;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DevicePlugin extends MGBasePlugin {
    
    private static final String TAG = "DeviceInfoPlugin";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        MGDebug.e(TAG, "========initialize=======");
    }
    
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean ret = true;
        
        if (cordova.getActivity().isFinishing()) {
            return ret;
        }
        
        if (action.equals("getDeviceInfo")) {
            
            final DeviceInfo deviceInfo = new DeviceInfo();
            // Sent as a String rather than a JSONObject, so the page receives text it must parse
            // itself.
            final String json = new Gson().toJson(deviceInfo, DeviceInfo.class);
            PluginResult result = new PluginResult(PluginResult.Status.OK, json);
            if (null == result) {
                return false;
            }
            try {
                sendCallbackContextResult(callbackContext, result);
            } catch (Exception exp) {
                MGDebug.printStackTrace(exp);
            }
        } else if (action.equals("signParams") && args.length() > 0) {
            try {
                
                // args.get(0).toString() accepts either a JSON string or an object literal; any
                // parse or signing exception is logged and returns false without sending a result.
                final Map<String, String> unsignParams = (Map<String, String>) new Gson().fromJson(args.get(0).toString(), new TypeToken<Map<String, String>>(){}.getType());
                final Map<String, String> signedParams = BaseApi.getInstance().generateSignParamsForWebRequest(unsignParams);
                // The whole signed map, not a single signature value, is serialised back to the
                // page.
                String sign = new Gson().toJson(signedParams);
                sendCallbackContextSuccess(callbackContext, sign);
            } catch (Exception e) {
                MGDebug.e(TAG, e.getMessage());
                e.printStackTrace();
                ret = false;
            }
            
        }else {
            ret = false;
        }
        return ret;
    }
   

}
