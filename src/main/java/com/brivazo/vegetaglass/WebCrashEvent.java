/*
 * Carries a web crash payload, callback and target URL, and exposes the event and server
 * timestamps.
 */
package com.brivazo.vegetaglass;

public class WebCrashEvent extends Event {
	public byte[] mData;
	public UploadCallBack mCallBack;
	public String mSendUrl;

	public long getEventTimestamp() {
		return mEventTimestamp;
	}

	public long getServerTimestamp() {
		return mAdjust;
	}
}
