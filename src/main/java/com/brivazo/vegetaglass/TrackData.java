package com.brivazo.vegetaglass;

import android.content.Context;

import com.ixronex.utils.MGInfo;

/**
 * Who sends the analytics: device id, channel (source), app version, and when the app started
 * (seconds).
 */
public class TrackData {
	private String mDeviceID;
	private String mSource;
	private String mVersionName;
	public long mTimestamp;

	public static TrackData build(Context context, String source, String versionName) {
		TrackData data = new TrackData();
		data.mDeviceID = MGInfo.getDeviceId(context);
		data.mSource = source;
		data.mVersionName = versionName;
		data.mTimestamp = System.currentTimeMillis() / 1000;
		return data;
	}

	public String getDeviceID() {
		return mDeviceID;
	}

	public String getSource() {
		return mSource;
	}

	public String getVersionName() {
		return mVersionName;
	}
}
