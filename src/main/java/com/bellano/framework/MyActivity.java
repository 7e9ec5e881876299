package com.bellano.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the dynamic framework's activities: every intent they start goes through urlMap first.
 */
public class MyActivity extends Activity {

	/** Rewrites an intent this activity starts; here it is kept as it is. */
	public Intent urlMap(Intent intent) {
		return intent;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(urlMap(intent), requestCode, options);
	}
}
