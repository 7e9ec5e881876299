package com.ixronex.utils;

import com.brivazo.mgjpaysdk.util.Info;

/**
 * Keeps the server clock offset (seconds, server minus local) under the key that the pay SDK's
 * Info and ServerTimeUtil read. MGPreferenceManager's init must have run.
 */
public final class ServerTimeUtil {
    private ServerTimeUtil() {
    }

    public static void setDiff(long diffSeconds) {
        MGPreferenceManager.instance().setLong(Info.KEY_SERVER_TIME_DIFF, diffSeconds);
    }
}
