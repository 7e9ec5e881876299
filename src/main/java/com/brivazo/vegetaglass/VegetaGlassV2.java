/*
 * Collects analytics events and device information and hands them to a background executor, where
 * they are written to log files or sent by the upload manager. One instance, built from the first
 * Context passed in, captures track data (a trimmed source, the version name and a start
 * timestamp) and device data at construction. Both are read later when crash reports are
 * assembled. The recording calls first check whether the shared VegetaGlassThread service is shut
 * down and otherwise queue a task, so callers do not block on file or network work. Pending events
 * sit in one shared EventData buffer, which record, onEvent and stopDevice flush to a log file and
 * clear.
 */
package com.brivazo.vegetaglass;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivazo.manager.LogFileManager;
import com.brivazo.manager.UploadManager;
import com.brivazo.utils.MGVegetaGlass;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VegetaGlassV2 {
	
	/**
	 * Static, so a value set through setAppId applies process-wide, not just to one instance.
	 */
	protected static String APP_ID = "1";

	private Context mContext;
	private DeviceData deviceData;

	private TrackData mTrackData;
	private EventData mEventData;

	private VegetaGlassV2(Context context) {
		mContext = context;
		mEventData = new EventData();

		String source = MGVegetaGlass.instance().getSource();
		// The last three characters of the source are dropped, so "abcdef" becomes "abc". A source
		// shorter than three characters becomes empty instead of failing in substring.
		if (source.length() < 3) {
			source = "";
		} else {
			source = source.substring(0, source.length() - 3);
		}
		mTrackData = TrackData.build(mContext, source, MGVegetaGlass.instance().getVersionName());
		deviceData = DeviceData.build(mContext, mTrackData);

		// An upload of stored logs is queued at startup only when the reported connectivity type
		// is 2 and the executor is still running.
		if (DeviceData.getConnectivityType(mContext) == 2 &&
				!VegetaGlassThread.getService().isShutdown()) {
			VegetaGlassThread.getService().execute(new Runnable() {
				@Override
				public void run() {
					UploadManager.getInstance(mContext).upload();
				}
			});
		}
	}

	private static VegetaGlassV2 sVegetaGlass;

	/**
	 * Synchronized so that concurrent first calls create only one instance. The Context given on
	 * later calls is ignored, and the first one is kept because the static field is never reset.
	 */
	public static synchronized VegetaGlassV2 getInstance(Context context) {
		if (sVegetaGlass == null) {
			sVegetaGlass = new VegetaGlassV2(context);
		}

		return sVegetaGlass;
	}

	public void setAppId(String id) {
		APP_ID = id;
	}

	public void setMaxFileSize(long fileSize) {
		UploadManager.getInstance(mContext).setMaxFileSize(fileSize);
	}

	public void setMaxTimeDiff(long diff) {
		UploadManager.getInstance(mContext).setMaxTimeDiff(diff);
	}

	public void setCrashUrl(String url) {
		UploadManager.getInstance(mContext).setCrashUrl(url);
	}

	/**
	 * Writes any buffered events to the log file and empties the buffer, without starting an
	 * upload.
	 */
	public void record() {
		if (!VegetaGlassThread.getService().isShutdown()) {
			VegetaGlassThread.getService().execute(new Runnable() {
				@Override
				public void run() {
					if (mEventData != null) {
						LogFileManager.getInstance(mContext).writeFile(mEventData.toString());
						mEventData.clear();
					}
				}
			});
		}
	}
	
	public void onEvent(final Event event) {
		if (VegetaGlassThread.getService().isShutdown()) {
			return;
		}

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Events are stamped with the device ID, the session start timestamp and the
				// current user ID before being routed by type.
				if (mTrackData != null) {
					event.setDeviceID(mTrackData.getDeviceID())
							.setStartDeviceTimestamp(mTrackData.mTimestamp)
							.setUserID(MGVegetaGlass.instance().getUid());

					event.addSnumToExtra(mContext);

					if (event.getEventType() == EventType.Crash) {
						StringBuilder sb = new StringBuilder();
						// Crash lines are tab-separated: the event text, then channel, version,
						// model, OS version, root flag, screen size, operator and connection type,
						// ending in a newline.
						sb.append(event.toString()).append("\t")
								.append(mTrackData.getSource()).append("\t")
								.append(mTrackData.getVersionName()).append("\t")
								.append(deviceData.mDeviceModel).append("\t")
								.append(deviceData.mOSVersion).append("\t")
								.append(deviceData.isRoot).append("\t")
								.append(deviceData.getHeightxWidth()).append("\t")
								.append(deviceData.getOperator()).append("\t")
								.append(deviceData.mConnectType).append("\n");
						VegetaGlassLog.e(sb.toString());
						// at most two attempts to send the crash report
						int i = 0;
						// Any Throwable from sendCrash is swallowed. A success breaks out of the
						// loop, and a second failure drops the report without notice.
						for (;i < 2; i++) {
							try {
								UploadManager.getInstance(mContext).sendCrash(sb.toString());
								break;
							} catch (Throwable e) {
							}
						}
					} else if (event.getEventType() == EventType.WebCrash) {
						WebCrashEvent curEvent = ((WebCrashEvent)event);
						// Web crash reports carry the same device context as native crashes, but
						// as named parameters. They are sent with the event's own URL, payload and
						// callback.
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("open_time", mTrackData.mTimestamp);
						params.put("did", curEvent.getDeviceID());
						params.put("uid", curEvent.getUserID());
						params.put("client_time", curEvent.getEventTimestamp());
						params.put("server_time", curEvent.getServerTimestamp());
						params.put("channel", mTrackData.getSource());
						params.put("version", mTrackData.getVersionName());
						params.put("device_type", deviceData.mDeviceModel);
						params.put("os_version", deviceData.mOSVersion);
						params.put("is_root", deviceData.isRoot);
						params.put("size", deviceData.getHeightxWidth());
						params.put("servers", deviceData.getOperator());
						params.put("network", deviceData.mConnectType);
						UploadManager.getInstance(mContext).sendCrashForWeb(curEvent.mSendUrl,
								params, curEvent.mData, curEvent.mCallBack);
					} else {
						VegetaGlassLog.e(event.toString());
						// Immediate events bypass the buffer and the log file and are uploaded on
						// their own.
						if (event.immediately) {
							UploadManager.getInstance(mContext).uploadImmediately(event.toString());
						} else {
							mEventData.addEvent(event);
							// Once the buffer holds at least one event, it is written to the log
							// file and cleared, and then an upload is started.
							if (mEventData.getEventSize() >= 1) {
								LogFileManager.getInstance(mContext).writeFile(mEventData.toString());
								mEventData.clear();
								UploadManager.getInstance(mContext).upload();
							}
						}
					}
				}
			}
		};
		try {
			VegetaGlassThread.getService().execute(runnable);
		} catch (IllegalMonitorStateException e) {
		}
	}

	public void startDevice() {
		if (VegetaGlassThread.getService().isShutdown()) {
			return;
		}

		VegetaGlassThread.getService().execute(new Runnable() {
			@Override
			public void run() {
				// The start timestamp is stored in seconds, so 12345678 ms becomes 12345. Device
				// data is rebuilt so that later crash reports use the refreshed values.
				mTrackData.mTimestamp = System.currentTimeMillis() / 1000;
				deviceData = DeviceData.build(mContext, mTrackData);
				String data = deviceData.toString();
				VegetaGlassLog.e(data);
				UploadManager.getInstance(mContext).sendDeviceInfo(data);
			}
		});
	}
	
	public void stopDevice() {
		if (VegetaGlassThread.getService().isShutdown()) {
			return;
		}

		VegetaGlassThread.getService().execute(new Runnable() {
			@Override
			public void run() {
				// Buffered events are flushed to the log file before the upload starts, so events
				// still in memory reach the file first.
				LogFileManager.getInstance(mContext).writeFile(mEventData.toString());
				mEventData.clear();
				UploadManager.getInstance(mContext).upload();
			}
		});
	}

	public void clearFiles() {
		if (!VegetaGlassThread.getService().isShutdown()) {
			VegetaGlassThread.getService().execute(new Runnable() {
				@Override
				public void run() {
					ArrayList<File> files = LogFileManager.getInstance(mContext).getLogFileList();
					for (int i = 0; i < files.size(); i++) {
						// Files are deleted by name through Context.deleteFile, which acts on the
						// app's private files directory.
						mContext.deleteFile(files.get(i).getName());
					}
					VegetaGlassLog.e("log files clear success!");
				}
			});
		}
	}

	public long getSumId() {
		// Returns 0 when no value has been stored yet.
		SharedPreferences sp = mContext.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
		return sp.getLong("vegetaglass_snum", 0);
	}

	public void setSumId(long id) {
		SharedPreferences sp = mContext.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is stored by the time this returns.
		sp.edit().putLong("vegetaglass_snum", id).commit();
	}

}
