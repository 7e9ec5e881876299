package com.bellano.framework;

import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * The resources a loaded module shows its views with (IDynamicActivity.setOverrideResources).
 */
public class MyResources {
	private final Resources mResources;

	public MyResources(Resources resources) {
		mResources = resources;
	}

	public Resources getResources() {
		return mResources;
	}

	public AssetManager getAssets() {
		return mResources.getAssets();
	}
}
