// Stand-in for the push SDK wrapper (a push service that can't be had here): the device's push client id
// is made once per install and kept in the app's preferences; saveClientId() sends it to the app's server
// (push/saveclient), which ties it to the logged-in user, if any. start() keeps a connection to the push
// channel of the stand-in servers (a long poll for the next push sent to this client id) and hands each
// push's payload to the app as the broadcast ACTION_MESSAGE with extra "key_push_data" (the payload's JSON).
package com.bellano.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bellano.api.BaseApi;
import com.bellano.api.RawCallback;
import com.ixronex.utils.MGPreferenceManager;
import com.sysazo.knight.Base.data.KNNotifyApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

public class MGPushManager {
    /** The broadcast a push arrives as (to the app's own receivers). */
    public static final String ACTION_MESSAGE = "com.bellano.notification.action.MESSAGE";
    private static final String KEY_CLIENT_ID = "key_client_id";
    private static final String CHANNEL_URL = "http://www.app-service.example/push/v1/next";
    private static MGPushManager sInstance;

    private volatile Context mContext;
    private volatile String mClientId;
    private Thread mChannel;

    public static synchronized MGPushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MGPushManager();
        }
        sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return sInstance;
    }

    private String clientId() {
        String clientId = MGPreferenceManager.instance().getString(KEY_CLIENT_ID);
        if (clientId == null || clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString();
            MGPreferenceManager.instance().setString(KEY_CLIENT_ID, clientId);
        }
        mClientId = clientId;
        return clientId;
    }

    public void saveClientId() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clientId", clientId());
        BaseApi.getInstance().get(KNNotifyApi.SAVE_CLIENT_URL, params, false, new RawCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /** Connects to the push channel (once per process); pushes then arrive as ACTION_MESSAGE broadcasts. */
    public synchronized void start() {
        clientId();
        if (mChannel != null) {
            return;
        }
        mChannel = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        String payload = next();
                        if (!payload.isEmpty()) {
                            deliver(payload);
                        }
                    } catch (Exception e) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ignored) {
                            // the channel stays up as long as the process
                        }
                    }
                }
            }
        }, "push-channel");
        mChannel.setDaemon(true);
        mChannel.start();
    }

    /** Waits for the next push to this client id; "" when none came in time. */
    private String next() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(CHANNEL_URL + "?clientId="
                + URLEncoder.encode(mClientId, "UTF-8")).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(60000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private void deliver(String payload) {
        final Context context = mContext;
        final Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra("key_push_data", payload);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
