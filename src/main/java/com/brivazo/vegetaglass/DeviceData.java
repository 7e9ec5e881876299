/*
 * Gathers device facts once in build() and joins them with the TrackData's id, time, source and
 * version into one tab-separated line; only build() sets the TrackData, so toString needs an
 * instance made there.
 */
package com.brivazo.vegetaglass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * The device the analytics come from; toString is the device-info line sent at start.
 */
public class DeviceData {
	public String mDeviceModel;
	public String mOSVersion;
	public boolean isRoot;
	public int mConnectType;
	private int mWidth, mHeight;
	private String mOperator;
	private TrackData mTrackData;

	public static DeviceData build(Context context, TrackData trackData) {
		DeviceData data = new DeviceData();
		data.mTrackData = trackData;
		data.mDeviceModel = Build.MODEL;
		data.mOSVersion = Build.VERSION.RELEASE;
		// Counts the device as rooted when an su binary sits in either of these two system
		// folders.
		data.isRoot = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
		data.mConnectType = getConnectivityType(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		data.mWidth = dm.widthPixels;
		data.mHeight = dm.heightPixels;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// No telephony service or no operator name gives an empty string.
		data.mOperator = tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
		return data;
	}

	/** 0 no network, 1 mobile, 2 Wi-Fi. */
	public static int getConnectivityType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return 0;
			}
			// Any connected network other than Wi-Fi counts as 1.
			return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
		} catch (Exception e) {
			return 0;
		}
	}

	public String getHeightxWidth() {
		// Height comes first: a 1080 x 1920 portrait screen gives "1920x1080".
		return mHeight + "x" + mWidth;
	}

	public String getOperator() {
		return mOperator;
	}

	@Override
	public String toString() {
		return mTrackData.getDeviceID() + "\t" + mTrackData.mTimestamp + "\t" + mTrackData.getSource() + "\t"
				+ mTrackData.getVersionName() + "\t" + mDeviceModel + "\t" + mOSVersion + "\t" + isRoot + "\t"
				+ getHeightxWidth() + "\t" + mOperator + "\t" + mConnectType;
	}
}
