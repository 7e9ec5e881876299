package com.bellano.app;

import android.app.Application;

import com.bellano.framework.DynamicFramework;
import com.bellano.framework.IDynamciFramework;

import java.util.HashMap;
import java.util.Map;

/**
 * Base Application of apps built on these libraries: it publishes itself as {@link #sApp} and
 * keeps app-wide flags (e.g. MGBaseAct.KEY_IS_OVER_ON_PAUSE) and the dynamic modules.
 */
public class MGApp extends Application implements IDynamciFramework {
	public static MGApp sApp;

	private final Map<String, Object> mKeeper = new HashMap<String, Object>();
	private DynamicFramework mDynamicFramework;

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

	@Override
	public synchronized DynamicFramework getDynamicFramework() {
		if (mDynamicFramework == null) {
			mDynamicFramework = new DynamicFramework(this);
		}
		return mDynamicFramework;
	}
}
