// Stand-in for BigAndroidSDK, an outside status/analytics service of the app's maker that can't
// be had. It only keeps the login status it is told (the user id and sign) for this process.
package com.brivazo.bigandroid;

import android.content.Context;

public class BigAndroidSDK {
    private static BigAndroidSDK sInstance;

    private String mUserId;
    private String mSign;

    private BigAndroidSDK() {
    }

    public static synchronized BigAndroidSDK instance(Context context) {
        if (sInstance == null) {
            sInstance = new BigAndroidSDK();
        }
        return sInstance;
    }

    public synchronized void updateLoginStatus(String userId, String sign) {
        mUserId = userId;
        mSign = sign;
    }
}
