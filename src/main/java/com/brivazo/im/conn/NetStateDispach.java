package com.brivazo.im.conn;

import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tells the registered screens and helpers that the IM connection is up (19) or down (20).
 */
public class NetStateDispach {
    private static final NetStateDispach INSTANCE = new NetStateDispach();

    private final Map<Class<?>, Handler> handlers = new ConcurrentHashMap<>();

    public static NetStateDispach getInstance() {
        return INSTANCE;
    }

    public void register(Class<?> key, Handler handler) {
        if (key != null && handler != null) {
            handlers.put(key, handler);
        }
    }

    public void unregister(Class<?> key) {
        if (key != null) {
            handlers.remove(key);
        }
    }

    public void dispachMsg(int what) {
        for (Handler h : handlers.values()) {
            h.sendEmptyMessage(what);
        }
    }

    public void clearRegisterInfo() {
        handlers.clear();
    }
}
