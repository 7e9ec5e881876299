/*
 * Base class for these plugins. Its helpers wrap Cordova's CallbackContext.sendPluginResult and
 * build an OK or ERROR PluginResult with no message, or with an int, String, JSONArray or byte
 * array message; a JSONObject message exists only for OK. Every helper routes through
 * sendCallbackContextResult, so the null checks and exception handling there apply to all of them.
 * Subclasses call these helpers from execute and from asynchronous network or view callbacks.
 */
package web.webplugins;

import com.ixronex.utils.MGDebug;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件基类
 *
 */
public class MGBasePlugin extends CordovaPlugin{
    private static final String TAG = "MGBasePlugin";
    /**
     * A null context or result sends nothing and returns false. Otherwise it returns true even
     * when sendPluginResult throws; that exception, e.g. after the web view is gone, is logged and
     * not rethrown, so late callbacks do not propagate it.
     */
    protected boolean sendCallbackContextResult(CallbackContext ctx, PluginResult res) {
        boolean ret = false;
        if (null != ctx && null != res) {
            ret = true;
            try {
                ctx.sendPluginResult(res);
            }catch (Exception e) {
                MGDebug.e(TAG, "webView maybe already Destroy");
                e.printStackTrace();
            }
            
        }
        return ret;
    }
    /**
     * OK with no payload, used when the page needs only an acknowledgement.
     */
    protected boolean sendCallbackContextSuccess(CallbackContext ctx) {
        return sendCallbackContextResult(ctx, new PluginResult(PluginResult.Status.OK));
    }

    protected boolean sendCallbackContextSuccess(CallbackContext ctx, int message) {
        return sendCallbackContextResult(ctx, new PluginResult(PluginResult.Status.OK, message));
    }
    protected boolean sendCallbackContextSuccess(CallbackContext ctx, String message) {
        return sendCallbackContextResult(ctx, new PluginResult(PluginResult.Status.OK, message));
    }
    protected boolean sendCallbackContextSuccess(CallbackContext ctx, JSONArray message) {
        return sendCallbackContextResult(ctx, new PluginResult(PluginResult.Status.OK, message));
    }
    protected boolean sendCallbackContextSuccess(CallbackContext ctx, byte [] message) {
        return sendCallbackContextResult(ctx, new PluginResult(PluginResult.Status.OK, message));
    }
    protected boolean sendCallbackContextSuccess(CallbackContext ctx, JSONObject message) {
        return sendCallbackContextResult(ctx, new PluginResult(PluginResult.Status.OK, message));
    }


    /**
     * ERROR with no payload; this and the other error overloads differ only in the message type
     * passed to PluginResult.
     */
    protected boolean sendCallbackContextError(CallbackContext ctx) {
        return sendCallbackContextResult(ctx, new PluginResult(PluginResult.Status.ERROR));
    }

    protected boolean sendCallbackContextError(CallbackContext ctx, int message) {
        return sendCallbackContextResult(ctx, new PluginResult(PluginResult.Status.ERROR, message));
    }
    protected boolean sendCallbackContextError(CallbackContext ctx, String message) {
        return sendCallbackContextResult(ctx, new PluginResult(PluginResult.Status.ERROR, message));
    }
    protected boolean sendCallbackContextError(CallbackContext ctx, JSONArray message) {
        return sendCallbackContextResult(ctx, new PluginResult(PluginResult.Status.ERROR, message));
    }
    protected boolean sendCallbackContextError(CallbackContext ctx, byte[] message) {
        return sendCallbackContextResult(ctx, new PluginResult(PluginResult.Status.ERROR, message));
    }

}
