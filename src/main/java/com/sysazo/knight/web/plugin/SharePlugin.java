/*
 * Lets a page share an item, either through a pop-up panel of platforms or directly to one named
 * platform, and reports the outcome. The plugin registers on the MGEvent bus in its constructor
 * and unregisters in onDestroy. Share outcomes arrive as Intent events with the action
 * event_share_success or event_share_failed, and onEvent turns them into an OK result carrying
 * true or false for the last saved callback. The pop-up path adds a half-transparent shadow view
 * over the activity once, shows it with the panel and hides it on dismissal.
 */
package com.sysazo.knight.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixronex.mgevent.MGEvent;
import com.ixronex.utils.MGDebug;
import com.sysazo.knight.R;
import com.sysazo.knight.widget.ShareView;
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

import web.webplugins.MGBasePlugin;

public class SharePlugin extends MGBasePlugin {
    private PopupWindow mPopupWindow;
    private View mShadowView;

    /**
     * Only the most recent shareItem caller is kept; onEvent ignores events while it is null.
     */
    CallbackContext mCallbackContext = null;

    public SharePlugin(){
        MGEvent.register(this);
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public void onDestroy() {
        try {
            // If unregistering fails, the exception is printed and sent to MGVegetaGlass under
            // code "20002" with the plugin type and exception text, so super.onDestroy still runs.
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
    public void onEvent(Intent event) {
        String action = event.getAction();

        // Events with other actions, or events before any shareItem call, are ignored. Both
        // outcomes use status OK, and only the boolean tells success from failure.
        if(mCallbackContext != null) {
            if("event_share_success".equals(action)) {
                sendCallbackContextResult(mCallbackContext,new PluginResult(PluginResult.Status.OK,true));
            } else if("event_share_failed".equals(action)) {
                sendCallbackContextResult(mCallbackContext,new PluginResult(PluginResult.Status.OK,false));
            }
        }
    }

    /**
     * 显示分享弹出层
     *
     * @param title
     * @param content
     * @param link
     * @param imgLink
     */
    private void showSharePopWin(String title, String content, String link, String imgLink) {
        Activity activity = cordova.getActivity();
        // Created and added to the content view once per plugin, then reused; #80000000 is black
        // at alpha 0x80, about half opacity.
        if (mShadowView == null) {
            mShadowView = new View(activity);
            mShadowView.setBackgroundColor(Color.parseColor("#80000000"));
            activity.addContentView(mShadowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The panel of MyProfileAct.doShare: a platform tap shares, and the result reaches onEvent.
        ShareView shareView = new ShareView(activity, new ShareView.ShareInfo(title, content, imgLink, link));
        // Built again on each call; focusable is true, so the panel takes input while it is open.
        mPopupWindow = new PopupWindow(shareView.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
        mPopupWindow.setAnimationStyle(R.style.style_popup_animation);
        shareView.setPopWindow(mPopupWindow);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hiding the shadow on dismissal keeps it in step with the panel, since it was
                // made visible just before showing.
                mShadowView.setVisibility(View.GONE);
            }
        });
        // The pop-up sits at the bottom of the web view.
        if (mShadowView != null) {
            mShadowView.setVisibility(View.VISIBLE);
        }
        if (mPopupWindow != null) {
            mPopupWindow.showAtLocation((View) webView, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean flag = false;

        Activity activity = cordova.getActivity();

        // A null activity or any other action returns false to Cordova.
        if(activity!=null && action.equals("shareItem")) {
            flag = true;
            mCallbackContext = callbackContext;
            MGDebug.e(args.toString());
            if (args.length() > 3) {
                switch (args.length()) {
                    case 5:

                        if (args.getString(4).equals("pop")) {
                            cordova.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showSharePopWin(args.getString(0), args.getString(1), args.getString(2), args.getString(3));
                                    } catch (JSONException e) {
                                    }
                                }
                            });
                        } else {
                            cordova.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The target string comes first, then the four share
                                        // fields in page order; if this throws, the page is
                                        // answered at once with OK and false.
                                        MGShareManager.instance(cordova.getActivity()).share(cordova.getActivity(), args.getString(4), args.getString(0), args.getString(1), args.getString(2), args.getString(3));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        sendCallbackContextResult(mCallbackContext, new PluginResult(PluginResult.Status.OK, false));
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showSharePopWin(args.getString(0), args.getString(1), args.getString(2), args.getString(3));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
            }
        }
        return flag;
    }
}
