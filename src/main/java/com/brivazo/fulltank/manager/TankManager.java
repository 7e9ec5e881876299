package com.brivazo.fulltank.manager;

import android.content.Context;
import android.net.Uri;

import com.brivazo.fulltank.CacheCallback;
import com.brivazo.fulltank.util.CacheUtil;
import com.brivazo.webcontainer4android.core.asyn.Callback;
import com.brivazo.webcontainer4android.core.asyn.CallbackResult;
import com.google.gson.Gson;
import com.ixronex.utils.EncryptUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Response cache of BaseApi ("tank"): one JSON file per request URL under cacheDir/tank, read and
 * written on TaskManager's pool. The URL's query keys in the filter list (the ones that change on
 * every call, like _t and _at) are left out of the key. Long-save files carry CacheUtil.LONG_SAVE
 * and are never trimmed; the others expire after two days and are trimmed by count and size.
 */
public class TankManager {
	private static TankManager sInstance = null;

	private final File mDir;
	private final Gson mGson = new Gson();
	private List<String> mFilterKeys = new ArrayList<String>();
	/** Requests whose network answer has arrived: their cached copy is no longer delivered. */
	private final Set<Integer> mAnswered = Collections.synchronizedSet(new HashSet<Integer>());

	private TankManager(Context context) {
		mDir = new File(context.getCacheDir(), "tank");
		mDir.mkdirs();
		TaskManager.getInstance().startAsynTask("tank_housekeeping", false, new Callback(this, "onDone"), this, "housekeep");
	}

	public static synchronized TankManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TankManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public void setFilterKeyList(ArrayList<String> keys) {
		mFilterKeys = keys == null ? new ArrayList<String>() : keys;
	}

	/**
	 * Reads the cached copy for the URL and hands it to the callback, unless the request has been
	 * answered by then.
	 */
	public <T> void getData(final CacheCallback<T> callback, String url, final Class<T> clz, final int requestId, boolean longSave) {
		final File file = fileFor(url, longSave);
		TaskManager.getInstance().startAsynTask("tank_read", false, new Callback(this, "onRead", null) {
			@Override
			public Object execute(CallbackResult result) {
				if (result.getStatus() == CallbackResult.Status.SUCCESS && !mAnswered.contains(requestId)) {
					T data = mGson.fromJson((String) result.getResult(), clz);
					if (data != null) {
						callback.onCacheData(data);
					}
				}
				return null;
			}
		}, this, "read", file);
	}

	/**
	 * Stores a good response for the URL and marks the request as answered.
	 */
	public <T> void saveData(String url, T data, Class<T> clz, int requestId, boolean longSave) {
		mAnswered.add(requestId);
		TaskManager.getInstance().startAsynTask("tank_write", false, new Callback(this, "onDone"), this, "write",
				fileFor(url, longSave), mGson.toJson(data, clz));
	}

	File fileFor(String url, boolean longSave) {
		Uri uri = Uri.parse(url);
		StringBuilder key = new StringBuilder(uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());
		for (String name : new java.util.TreeSet<String>(uri.getQueryParameterNames())) {
			if (!mFilterKeys.contains(name)) {
				key.append('&').append(name).append('=').append(uri.getQueryParameter(name));
			}
		}
		return new File(mDir, (longSave ? CacheUtil.LONG_SAVE : "") + EncryptUtil.instance().strToMD5(key.toString()));
	}

	// ---- run by name on TaskManager's pool (public: they are called by reflection) ----

	public String read(File file) throws IOException {
		if (!file.isFile()) {
			return null;
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			for (int r; n < data.length && (r = in.read(data, n, data.length - n)) > 0; ) {
				n += r;
			}
			return new String(data, 0, n, "UTF-8");
		} finally {
			in.close();
		}
	}

	public Boolean write(File file, String json) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(json.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		CacheUtil.recordFile(file);
		CacheUtil.delLRUFile(mDir);
		return Boolean.TRUE;
	}

	public Boolean housekeep() {
		CacheUtil.clearCache(mDir);
		CacheUtil.recordAllCachedFile(mDir);
		return Boolean.TRUE;
	}

	public void onDone(CallbackResult result) {
	}
}
