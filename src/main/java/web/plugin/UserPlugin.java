/*
 * Cordova plugin that joins the MGEvent bus once initialized and leaves it on destroy, reacting to
 * the login-success Intent that EventUtil can post. execute handles no action.
 */
package web.plugin;

import android.content.Intent;

import com.ixronex.mgevent.MGEvent;
import com.bellano.view.MGDialog;
import com.brivazo.utils.MGVegetaGlass;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import web.webplugins.MGBasePlugin;

public class UserPlugin extends MGBasePlugin {

    private static final String TAG = "UserPlugin";
    /**
     * Target for the login-success result; onEvent does nothing while it is null.
     */
    private CallbackContext callbackContext;
    private MGDialog logoutDialog;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Registered here rather than in a constructor, so events posted before initialize are not
        // received.
        MGEvent.register(this);
    }

    @Override
    public void onDestroy() {
        try {
            MGEvent.unregister(this);
        } catch (Exception e) {
            // An unregister failure is reported as in SharePlugin, as event 20002, before
            // destruction continues.
            e.printStackTrace();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", "UserPlugin");
            params.put("log", e.toString());
            MGVegetaGlass.instance().event("20002", params);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Intent intent) {
        if (callbackContext != null && intent != null) {
            // Matches EventUtil.EVENT_LOGIN_SUCCESS. The result carries an empty string, so
            // JavaScript only learns that a login happened.
            if (intent.getAction().equals("event_login_success")) {
                String data = "";
                PluginResult result = new PluginResult(PluginResult.Status.OK, data);
                sendCallbackContextResult(callbackContext, result);
            }
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        // Returning false makes Cordova treat every action sent to this plugin as unknown.
        return false;
    }

    private void showLogoutDialog() {
    }

}
