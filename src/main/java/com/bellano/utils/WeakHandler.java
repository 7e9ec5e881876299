/*
 * A Handler that passes each message to a Callback it holds only weakly. Once the callback is
 * collected, messages are silently dropped.
 */
package com.bellano.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler
{
    /**
     * Kept weakly, so a pending message does not keep the callback reachable.
     */
    private WeakReference<Callback> mCallbackWeak;


    public WeakHandler(Callback callback)
    {
        //Do not specify callback on constructor
        mCallbackWeak = new WeakReference<Callback>(callback);
    }



    public WeakHandler(Looper looper, Callback callback)
    {
        super(looper);

        mCallbackWeak = new WeakReference<Callback>(callback);
    }


    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        //We should always check weak reference
        Callback callback = mCallbackWeak.get();
        // Null once the callback has been garbage collected, in which case the message is ignored.
        if (callback != null)
        {
            callback.handleMessage(msg);
        }
    }
}
