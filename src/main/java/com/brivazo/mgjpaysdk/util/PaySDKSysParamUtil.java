/*
 * Lazily created singleton that holds the system parameters sent with SDK requests. The "_pid"
 * entry is refreshed from SDKDataKeeper on every getParams call, so callers always see the current
 * pid.
 */
package com.brivazo.mgjpaysdk.util;

import com.brivazo.mgjpaysdk.data.keeper.SDKDataKeeper;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统参数管理类
 */
public class PaySDKSysParamUtil {

    private static PaySDKSysParamUtil sInstance = null;

    private final Map<String, String> params;

    private PaySDKSysParamUtil() {
        params = new HashMap<String, String>();
        params.put("_pid", SDKDataKeeper.ins().pid);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized PaySDKSysParamUtil ins() {
        if (sInstance == null) {
            sInstance = new PaySDKSysParamUtil();
        }

        return sInstance;
    }

    /**
     * Returns the same mutable map each time, so entries a caller adds stay there for every later
     * caller.
     */
    public Map<String, String> getParams() {
        params.put("_pid", SDKDataKeeper.ins().pid);
        return params;
    }

}
