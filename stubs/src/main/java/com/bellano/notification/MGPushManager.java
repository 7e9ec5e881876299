// Stand-in for the push SDK wrapper (a push service that can't be had here): the device's push client id
// is made once per install and kept in the app's preferences; saveClientId() sends it to the app's server
// (push/saveclient), which ties it to the logged-in user, if any.
package com.bellano.notification;

import android.content.Context;

import com.bellano.api.BaseApi;
import com.bellano.api.RawCallback;
import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.Base.data.KNNotifyApi;

import java.util.HashMap;
import java.util.UUID;

public class MGPushManager {
    private static final String KEY_CLIENT_ID = "key_client_id";
    private static MGPushManager sInstance;

    public static synchronized MGPushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MGPushManager();
        }
        return sInstance;
    }

    public void saveClientId() {
        String clientId = MGPreferenceManager.instance().getString(KEY_CLIENT_ID);
        if (clientId == null || clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString();
            MGPreferenceManager.instance().setString(KEY_CLIENT_ID, clientId);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clientId", clientId);
        BaseApi.getInstance().get(KNNotifyApi.SAVE_CLIENT_URL, params, false, new RawCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }
}
