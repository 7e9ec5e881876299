/*
 * Cordova plugin that starts a share from JavaScript and reports the outcome back asynchronously.
 * execute stores the caller's callback. Depending on the argument count and the fifth argument, it
 * either shows a share UI through MGSocialApiHelper on the UI thread or shares directly through
 * MGShareManager. The outcome arrives later as an Intent on the MGEvent bus, which the plugin
 * joins in its constructor and leaves in onDestroy. onEvent turns that Intent into a boolean
 * result on the stored callback.
 */
package web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixronex.mgevent.MGEvent;
import com.ixronex.utils.MGDebug;
import com.brivazo.mgshare.MGShareManager;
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

import web.util.MGSocialApiHelper;
import web.webplugins.MGBasePlugin;

public class SharePlugin extends MGBasePlugin {

    /**
     * Only the latest shareItem callback is kept, and an outcome event goes to whichever callback
     * is stored when the event arrives.
     */
    CallbackContext mCallbackContext = null;

    public SharePlugin() {
        MGEvent.register(this);
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public void onDestroy() {
        // An unregister failure is printed and reported as event 20002 with the plugin type and
        // exception text, and destruction still continues.
        try {
            MGEvent.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", "SharePlugin");
            params.put("log", e.toString());
            MGVegetaGlass.instance().event("20002", params);
        }

        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Intent intent) {
        String action = intent.getAction();
        // Bus events that arrive before any shareItem call are dropped. Both outcomes use status
        // OK, with true for success and false for failure.
        if (mCallbackContext != null) {
            if ("event_share_success".equals(action)) {
                PluginResult result = new PluginResult(PluginResult.Status.OK, true);
                sendCallbackContextResult(mCallbackContext, result);
            } else if ("event_share_failed".equals(action)) {
                PluginResult result = new PluginResult(PluginResult.Status.OK, false);
                sendCallbackContextResult(mCallbackContext, result);
            }
        }
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Activity activity = cordova.getActivity();

        // Without an activity no share can be shown, so the call is reported as not handled.
        if (activity == null) {
            return false;
        }

        if (action.equals("shareItem")) {
            mCallbackContext = callbackContext;
            final MGSocialApiHelper helper = new MGSocialApiHelper();

            MGDebug.e(args.toString());

            // Three or fewer arguments start nothing, yet the action still returns true below.
            if (args.length() > 3) {
                switch (args.length()) {
                // With exactly five arguments, a fifth value of pop shows the share UI; any other
                // fifth value is passed to MGShareManager ahead of the first four. For example,
                // [a, b, c, d, "pop"] takes the UI path.
                case 5:
                    if (args.getString(4).equals("pop")) {
                        // Cordova calls execute off the UI thread, so building the share UI is
                        // posted to it.
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    helper.toShare(cordova.getActivity(), args.getString(0), args.getString(1), args.getString(2),
                                            args.getString(3), (View) webView);

                                } catch (JSONException e) {
                                }
                            }
                        });
                    } else {
                        MGShareManager.instance(activity).share(activity, args.getString(4),
                                args.getString(0),
                                args.getString(1), args.getString(2), args.getString(3));
                    }
                    break;
                // Four arguments, or six or more, take the share UI path with the first four, and
                // any extra arguments are ignored.
                default:
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                helper.toShare(cordova.getActivity(), args.getString(0), args.getString(1), args.getString(2),
                                        args.getString(3), (WebView) webView);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }

            }
            // shareItem is claimed as handled right away, and the outcome reaches JavaScript later
            // through onEvent.
            return true;
        }
        return false;
    }

}
