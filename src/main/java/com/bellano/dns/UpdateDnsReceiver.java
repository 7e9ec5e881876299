/*
 * Handles broadcasts at most once per 15 seconds and reacts to connectivity changes by refreshing
 * NetworkStateHelper. When HTTP DNS is enabled and Wi-Fi or cellular is up, it starts
 * DnsFetchService with the get-IP action and the current authority. When HTTP DNS is disabled, it
 * stores the new connectivity type in BaseApi instead.
 */
package com.bellano.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Build;

import com.bellano.api.BaseApi;

public class UpdateDnsReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "DNS_UpdateDnsReceiver";
    private static final long BROADCAST_RECEIVE_GAP = 15000;
    /**
     * Static, so the throttle is shared by every receiver instance and restarts at 0 with the
     * process.
     */
    private static long sLastReceiveTime = 0L;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        long now = System.currentTimeMillis();
        // Applies to any broadcast, and the time is stored before the action is checked, so any
        // action restarts the window: after one at 100000 ms, one at 110000 ms is dropped because
        // 115000 > 110000.
        if (sLastReceiveTime + BROADCAST_RECEIVE_GAP > now) {
            return;
        }

        sLastReceiveTime = now;
        final String action = intent.getAction();
        boolean enableHttpDns = BaseApi.getInstance().isHttpDnsEnabled();
        if (enableHttpDns && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkStateHelper networkStateHelper = NetworkStateHelper.getInstance(context);
            networkStateHelper.processNetwork();
            if (networkStateHelper.isWifiConnected || networkStateHelper.isCellularConnected) {
                Intent i = new Intent(context, DnsFetchService.class);
                i.setAction("DnsFetchService_action_get_ip");
                final String authority = BaseApi.getInstance().getCurrentAuthorities();
                i.putExtra("DnsFetchService_extra_authority", authority);
                // From API 19 the intent is limited to this app's package, with a fixed name used
                // when the application info is null.
                if (Build.VERSION.SDK_INT >= 19) {
                    String packagename = "com.example.shop";
                    ApplicationInfo appinfo = context.getApplicationInfo();
                    if (appinfo != null) {
                        packagename = appinfo.packageName;
                    }
                    i.setPackage(packagename);
                }
                context.startService(i);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkStateHelper networkStateHelper = NetworkStateHelper.getInstance(context);
            networkStateHelper.processNetwork();
            BaseApi.getInstance().setConnectivityType(networkStateHelper.connectivityType);
        }
    }

}
