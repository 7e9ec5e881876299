package com.brivazo.vegetaglass;

import com.brivazo.mgjpaysdk.util.Info;
import com.google.gson.Gson;
import com.ixronex.utils.MGPreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event: its kind, time (seconds; mAdjust is the same moment on the server's clock),
 * page url and refer, device and user, and extra properties. toString is the line written to the
 * log file.
 */
public class Event {
	protected EventType mEventType;
	protected long mEventTimestamp;
	protected long mAdjust;
	protected long mStartDeviceTimestamp;
	protected String mDeviceID = "";
	protected String mUserID = "";
	protected String mUrl;
	protected String mRefer;
	protected Map<String, Object> mExtra;
	public boolean immediately = false;

	protected Event() {
		mEventTimestamp = System.currentTimeMillis() / 1000;
		mAdjust = mEventTimestamp + MGPreferenceManager.instance().getLong(Info.KEY_SERVER_TIME_DIFF, 0);
	}

	private static Event build(Event event, EventType type, String refer, String url, Map<String, Object> extra) {
		event.mEventType = type;
		event.mRefer = refer;
		event.mUrl = url;
		event.mExtra = extra == null ? new HashMap<String, Object>() : extra;
		return event;
	}

	public static Event buildPage(String refer, String url, Map<String, Object> extra) {
		return build(new Event(), EventType.Page, refer, url, extra);
	}

	public static Event buildEvent(String refer, String url, Map<String, Object> extra) {
		return build(new Event(), EventType.Event, refer, url, extra);
	}

	public static Event buildSystem(String url, String eventName) {
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("name", eventName);
		return build(new Event(), EventType.System, null, url, extra);
	}

	public static Event buildCrash(Map<String, Object> extra) {
		return build(new Event(), EventType.Crash, null, null, extra);
	}

	/**
	 * A crash report of the web engine, sent to url with its own callback.
	 */
	public static WebCrashEvent buildWebCrash(String url, byte[] data, UploadCallBack callBack) {
		WebCrashEvent event = new WebCrashEvent();
		build(event, EventType.WebCrash, null, url, null);
		event.mSendUrl = url;
		event.mData = data;
		event.mCallBack = callBack;
		return event;
	}

	/**
	 * Marks the event to be sent at once instead of with the next batch.
	 */
	public Event immediately() {
		immediately = true;
		return this;
	}

	public EventType getEventType() {
		return mEventType;
	}

	public Event setDeviceID(String deviceID) {
		mDeviceID = deviceID;
		return this;
	}

	public String getDeviceID() {
		return mDeviceID;
	}

	public Event setUserID(String userID) {
		mUserID = userID;
		return this;
	}

	public String getUserID() {
		return mUserID;
	}

	public Event setStartDeviceTimestamp(long timestamp) {
		mStartDeviceTimestamp = timestamp;
		return this;
	}

	@Override
	public String toString() {
		return mEventType + "\t" + mEventTimestamp + "\t" + mAdjust + "\t" + mStartDeviceTimestamp + "\t" + mDeviceID + "\t" + mUserID
				+ "\t" + (mUrl == null ? "" : mUrl) + "\t" + (mRefer == null ? "" : mRefer) + "\t" + new Gson().toJson(mExtra);
	}
}
