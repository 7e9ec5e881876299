package com.brivazo.mgjpfbasesdk.utils;

import com.brivazo.mgjpaysdk.util.MGConst;

/**
 * Checks of the pay libraries' own assumptions: a broken one throws in a debug build of the SDK
 * (MGConst.FLAG_DEBUGGABLE) and is only logged in a release build.
 */
public class CheckUtils {

    public static void checkAssert(boolean condition, String msg) {
        if (!condition) {
            throwExceptionIfDebug(new IllegalStateException(msg));
        }
    }

    public static void throwExceptionIfDebug(RuntimeException e) {
        if (MGConst.FLAG_DEBUGGABLE) {
            throw e;
        }
        LogUtils.logStackTrace(e);
    }
}
