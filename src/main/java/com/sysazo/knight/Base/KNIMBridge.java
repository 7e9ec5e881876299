package com.sysazo.knight.Base;

import android.content.Context;

import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.conn.IMTokenManager;
import com.brivazo.im.libs.statistics.utils.IMMonitorUtil;
import com.brivazo.im.sdk.callback.IMRefreshTokenCallback;

/**
 * Joins the IM to the app's session: the IM logs in with the session's user and token (and its monitoring starts),
 * asks the session for a fresh token when it has none, and ends with the session.
 */
public class KNIMBridge implements IMRefreshTokenCallback {
    private final Context mContext;

    private KNIMBridge(Context context) {
        mContext = context;
    }

    /** At the app's start: hands the IM this bridge and starts it when a user is logged in. */
    public static void start(Context context) {
        APPEntrance.getInstance().setRefreshCallback(new KNIMBridge(context.getApplicationContext()));
        login(context);
    }

    /** After a login or registration: the IM logs in as that user. */
    public static void login(Context context) {
        KNUserManager userManager = KNUserManager.getInstance(context);
        if (userManager.isLogin()) {
            APPEntrance.getInstance().doIMLogin(context.getApplicationContext(), userManager.getUserId(),
                    userManager.getToken());
            IMMonitorUtil.monitorInit();
        }
    }

    /** After a logout: the IM stops. */
    public static void logout() {
        APPEntrance.getInstance().doIMFinish();
    }

    /** The session renews its sign and the IM takes the session's token. */
    @Override
    public void onRefresh() {
        KNUserManager userManager = KNUserManager.getInstance(mContext);
        userManager.refreshSign();
        IMTokenManager.getInstance().onRefreshSign(userManager.getUserId(), userManager.getToken());
    }
}
