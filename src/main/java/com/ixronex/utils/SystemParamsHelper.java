package com.ixronex.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The system parameters BaseApi adds to every request: the app key ("_app", which also selects
 * the signing secret on the server), device id, app version, channel source and OS level.
 */
public final class SystemParamsHelper {
    private static SystemParamsHelper sInstance = null;
    private String mApp = "";

    private SystemParamsHelper() {
    }

    /**
     * One helper for the process; the app key given last is the one sent.
     */
    public static synchronized SystemParamsHelper getInstance(Context context, String app) {
        if (sInstance == null) {
            sInstance = new SystemParamsHelper();
        }
        sInstance.mApp = app == null ? "" : app;
        return sInstance;
    }

    public Map<String, String> getParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_app", mApp);
        params.put("_did", MGInfo.getDeviceId(context));
        params.put("_version", String.valueOf(MGInfo.getVersionCode(context)));
        params.put("_source", MGInfo.getSource(context));
        params.put("_sdklevel", String.valueOf(android.os.Build.VERSION.SDK_INT));
        return params;
    }
}
