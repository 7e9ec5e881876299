/*
 * Application subclass that, after the base setup, initializes the preference manager, configures
 * BaseApi with the app context, user agent, app identity, error messages and an empty user, then
 * starts monitoring.
 */
package com.brivazo.im.app;

import android.os.Build;
import android.os.StrictMode;

import com.ixronex.utils.MGPreferenceManager;
import com.bellano.api.BaseApi;
import com.bellano.api.RefreshSignListener;
import com.brivazo.im.app.base.IMBaseAPP;
import com.brivazo.im.libs.statistics.utils.IMMonitorUtil;
import com.brivazo.utils.MGVegetaGlass;

public class AppClient extends IMBaseAPP {
    private static final boolean DEBUG = true;

    @Override
    public void onCreate() {
        super.onCreate();

        initMgManager();
        initBaseApi();
        // DEBUG is a constant true, so on API 9 and above these policies always install; every
        // violation is only logged, and the thread policy still allows disk reads.
        if (DEBUG && Build.VERSION.SDK_INT >= 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .permitDiskReads()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }

        IMMonitorUtil.monitorInit();
    }

    /**
     * Uses the application context rather than this instance.
     */
    private void initMgManager() {
        MGPreferenceManager.instance().init(getApplicationContext());
    }

    private void initBaseApi() {
        BaseApi.setAppContext(this);
        BaseApi.setUserAgent(this, "brivazo");
        BaseApi.getInstance().setApp("mgj",
                "YOUR_APP_SECRET",
                "网络异常",
                "服务器返回错误");
        BaseApi.getInstance().setUserInfo(false, "", "");
        MGVegetaGlass.instance().init(getApplicationContext(), "im-client", "1", "mgj");
        // The sign-refresh listener's callback body is empty, so a refresh notification triggers
        // no action here.
        BaseApi.getInstance().setOnRefreshSignListener(new RefreshSignListener() {
            @Override
            public void onRefreshSign() {

            }
        });
    }
}
