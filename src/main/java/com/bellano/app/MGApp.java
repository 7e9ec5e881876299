package com.bellano.app;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Base Application of apps built on these libraries: it publishes itself as {@link #sApp} and
 * keeps app-wide flags (e.g. MGBaseAct.KEY_IS_OVER_ON_PAUSE).
 */
public class MGApp extends Application {
	public static MGApp sApp;

	private final Map<String, Object> mKeeper = new HashMap<String, Object>();

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
	}

	public void putObjToKeeper(String key, Object value) {
		synchronized (mKeeper) {
			mKeeper.put(key, value);
		}
	}
}
