package com.brivazo.mgjpaysdk.util;

import android.content.Context;

import com.brivazo.mgjpaysdk.instance.SDKInstance;

public class ServerTimeUtil {

    /**
     * 当前服务器时间
     */
    public static long currentServerTime(Context context) {
        // The stored difference (server minus local) is in seconds. For example, a diff of 5
        // gives local time plus 5000 ms.
        return System.currentTimeMillis() + Info.getServerTimeDiff(context) * 1000;
    }

    public static long convertServerTime2Local(Context context, long time) {
        // Subtracts the stored difference, scaled from seconds to milliseconds.
        return time - Info.getServerTimeDiff(context) * 1000;
    }

    /**
     * Stored through SDKInstance, not directly through PreferenceManager.
     */
    public static void setDiff(Context context, long diff) {
        SDKInstance.instance(context).setServerTimeDiff(diff);
    }

}
