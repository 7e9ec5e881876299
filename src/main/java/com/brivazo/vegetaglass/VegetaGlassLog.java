package com.brivazo.vegetaglass;

import android.util.Log;

import com.brivazo.utils.MGVegetaGlass;

/**
 * The analytics' own log, written in debug mode only.
 */
public class VegetaGlassLog {
	public static void e(String msg) {
		if (MGVegetaGlass.instance().getDebugMode()) {
			Log.e("VegetaGlass", msg);
		}
	}
}
