/*
 * Wraps an otto Bus and LocalBroadcastManager behind static methods. Bus posts made off the main
 * thread are re-posted through a main-looper Handler, so bus subscribers run on the main thread.
 * The register and unregister overloads pair a subscriber with the bus, or a receiver with the
 * local broadcast manager.
 */
package com.ixronex.mgevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus (otto) and its in-process broadcasts (LocalBroadcastManager). Events posted
 * from another thread are handed to the main thread, so subscribers always run there.
 */
public final class MGEvent {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * ThreadEnforcer.ANY lets otto accept calls from any thread; only the post override moves
     * delivery to the main thread.
     */
    private static final Bus sBus = new Bus(ThreadEnforcer.ANY) {
        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calling sBus.post here runs the override again, now on the main looper,
                        // so it reaches super.post.
                        sBus.post(event);
                    }
                });
            }
        }
    };

    private MGEvent() {
    }

    public static Bus getBus() {
        return sBus;
    }

    public static void register(Object subscriber) {
        sBus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        sBus.unregister(subscriber);
    }

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Broadcasts action in-process with the value under key.
     */
    public static void postEvent(Context context, String action, String key, String value) {
        // The value travels as a String extra under key, and only receivers registered with a
        // filter matching action get it.
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
