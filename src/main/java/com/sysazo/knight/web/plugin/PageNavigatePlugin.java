/*
 * Overrides three page actions of the shared base plugin for this app's KNBaseAct screens: setting
 * the title, showing a right-hand button that fires a 'rightButton' document event in the page,
 * and opening a new window. Title and button changes are posted to the UI thread. Each action
 * returns true whatever happens, and errors are swallowed.
 */
package com.sysazo.knight.web.plugin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.utils.KN2Uri;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.bellano.util.MG2Uri;
import com.brivazo.webcontainer4android.core.manager.WebComponentManager;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class PageNavigatePlugin extends web.webplugins.PageNavigatePlugin {

    @Override
    protected boolean setTitle(final JSONArray args, Intent intent) {
        // Returns true before the UI update runs; with no argument or a non-KNBaseAct activity,
        // nothing changes.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (args.length() > 0) {
                        if (cordova.getActivity() instanceof KNBaseAct) {
                            KNBaseAct act = (KNBaseAct) cordova.getActivity();
                            act.setKNTitle(args.getString(0));
                        }
                    }
                } catch (JSONException e) {
                }
            }
        });
        return true;
    }

    @Override
    protected boolean setRightTitle(final JSONArray args, Intent intent) {
        if (args.length() > 0) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (cordova.getActivity() instanceof KNBaseAct) {
                            KNBaseAct act = (KNBaseAct) cordova.getActivity();
                            TextView rightTitle = act.getRightBtn();
                            // An empty string hides the button. Each time text is shown the click
                            // listener is set again, replacing the previous one.
                            if (TextUtils.isEmpty(args.getString(0))) {
                                rightTitle.setVisibility(View.GONE);
                            } else {
                                rightTitle.setVisibility(View.VISIBLE);
                                rightTitle.setText(args.getString(0));

                                rightTitle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The page listens for this through cordova's document
                                        // event named rightButton.
                                        webView.loadUrl("javascript:cordova.fireDocumentEvent('rightButton')");
                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            });
        }
        return true;
    }

    @Override
    protected boolean pushWindow(JSONArray args) {
        if (args.length() > 0) {
            try {
                WebComponentManager cm = WebComponentManager.getInstance(cordova.getActivity());
                String currentUrl = cm.getCurrentUrl();
                URI cur = new URI(currentUrl);
                URI need = cur.resolve(args.getString(0));

                // If neither URL has a scheme, getScheme is null and the NullPointerException is
                // swallowed, so nothing opens.
                if (need.getScheme().equals("file")) {
                    // java.net.URL repeats the same resolution. Its string is percent-encoded by
                    // Uri.encode so it survives as one query value in "<appScheme>://web?url=...",
                    // which an ACTION_VIEW intent then opens.
                    URL currentUrl2 = new URL(currentUrl);
                    URL needUrl2 = new URL(currentUrl2, args.getString(0));

                    String u2 = KNApp.sApp.getAppScheme() + "://web?url=" + Uri.encode(needUrl2.toString());
                    Intent it2 = new Intent(Intent.ACTION_VIEW, Uri.parse(u2));
                    cordova.getActivity().startActivity(it2);
                } else {
                    // Targets that are not local files go to KN2Uri with the resolved string.
                    KN2Uri.toUriAct(cordova.getActivity(), need.toString());
                }
            } catch (MalformedURLException e) {
                // If java.net.URL rejects the address, the target string is handed to MG2Uri.
                MG2Uri.toUriAct(cordova.getActivity(), args.optString(0));
            } catch (Exception e) {
            }
        }
        return true;
    }
}
