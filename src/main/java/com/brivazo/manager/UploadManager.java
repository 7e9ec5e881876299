package com.brivazo.manager;

import android.content.Context;
import android.net.Uri;

import com.brivazo.vegetaglass.UploadCallBack;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the analytics to the log server, on the caller's thread: the log files (once together they
 * hold maxFileSize bytes or the oldest is maxTimeDiff ms old; both 0 by default, so at once; a sent
 * file is deleted), single events at once, the device info, crash reports (to the crash URL) and
 * the web engine's crash reports. Each POST carries the app id.
 */
public class UploadManager {
	static final String LOG_SERVER = "http://www.app-vendor.example/mobile_applog/";
	private static UploadManager instance;
	private final Context context;
	private String appId = "";
	private String crashUrl = LOG_SERVER + "crash";
	private long maxFileSize, maxTimeDiff;

	private UploadManager(Context context) {
		this.context = context;
	}

	public static synchronized UploadManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public void setAppId(String appId) {
		this.appId = appId == null ? "" : appId;
	}

	public void setCrashUrl(String url) {
		crashUrl = url;
	}

	public void setMaxFileSize(long size) {
		maxFileSize = size;
	}

	public void setMaxTimeDiff(long diff) {
		maxTimeDiff = diff;
	}

	public synchronized void upload() {
		ArrayList<File> files = LogFileManager.getInstance(context).getLogFileList();
		long size = 0, oldest = System.currentTimeMillis();
		for (File f : files) {
			size += f.length();
			oldest = Math.min(oldest, f.lastModified());
		}
		if (files.isEmpty() || size < maxFileSize && System.currentTimeMillis() - oldest < maxTimeDiff) {
			return;
		}
		for (File f : files) {
			try {
				if (post(LOG_SERVER + "event", read(f)) != null) {
					f.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void uploadImmediately(String event) {
		post(LOG_SERVER + "event", utf8(event + "\n"));
	}

	public void sendDeviceInfo(String data) {
		post(LOG_SERVER + "device", utf8(data));
	}

	/** Throws when the report was not taken, so the caller may try again. */
	public void sendCrash(String report) {
		if (post(crashUrl, utf8(report)) == null) {
			throw new IllegalStateException("crash report not sent");
		}
	}

	public void sendCrashForWeb(String url, HashMap<String, Object> params, byte[] data, UploadCallBack callBack) {
		Uri.Builder b = Uri.parse(url).buildUpon();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			b.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
		}
		String reply = post(b.build().toString(), data == null ? new byte[0] : data);
		try {
			if (reply == null) {
				callBack.onFailed(-1, "not sent");
			} else {
				callBack.onSuccess(new JSONObject(reply));
			}
		} catch (Exception e) {
			callBack.onFailed(0, reply);
		}
	}

	/** The reply text of a POST answered with 200, else null. */
	private String post(String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			String target = Uri.parse(url).buildUpon().appendQueryParameter("appid", appId).build().toString();
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] read(File f) throws Exception {
		return readAll(new FileInputStream(f));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
