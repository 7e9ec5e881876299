package com.ixronex.net;

import android.os.Handler;

/**
 * Hands a finished {@link AMResponse} to its callback on the given handler's thread, or on the
 * calling thread when there is no handler.
 */
class AMExecutorDelivery {
    private final Handler handler;

    AMExecutorDelivery(Handler handler) {
        this.handler = handler;
    }

    <T> void postResponse(final AMResponse<T> response, final AMCallback<T> callback) {
        if (callback == null) {
            return;
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onResponse(response.result);
                } else {
                    callback.onFailure(response.code, response.message);
                }
            }
        };
        if (handler == null) {
            deliver.run();
        } else {
            handler.post(deliver);
        }
    }
}
