/*
 * Returns the Volley singleton when config is null or legacyMode is set, and the Cronet singleton
 * otherwise.
 */
package com.ixronex.net;

import android.content.Context;

public final class AMExecutorFactory {
    private AMExecutorFactory() {
    }

    public static AMExecutor createExecutor(Context context, AMExecutorConfig config) {
        if (config == null || config.legacyMode) {
            return AMExecutorVolley.getInstance(context, config);
        }
        return AMExecutorCronet.getInstance(context, config);
    }
}
