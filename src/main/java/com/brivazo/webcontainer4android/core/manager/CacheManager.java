package com.brivazo.webcontainer4android.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Where the web container keeps its files: installed components and downloaded packages in the
 * app's "WebCache" dir (app_WebCache), unzipped packages under check in a tmp dir of the cache, and
 * small values by key (the component manifest) in preferences.
 */
public class CacheManager {
	private static CacheManager instance;
	private final Context context;

	private CacheManager(Context context) {
		this.context = context;
	}

	/** One instance per application. */
	public static synchronized void initializeInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new CacheManager(app);
		}
	}

	public static synchronized CacheManager getInstance(Context context) {
		initializeInstance(context);
		return instance;
	}

	public File getCacheDir() {
		return context.getDir("WebCache", Context.MODE_PRIVATE);
	}

	public File getTmpCacheDir() {
		File dir = new File(context.getCacheDir(), "WebCacheTmp");
		dir.mkdirs();
		return dir;
	}

	public String getStringFromCache(String key) {
		return prefs().getString(key, null);
	}

	public void refreshCache(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	/** A file of an installed component, or null. */
	public String getStringFromCache(String file, String folder) {
		return read(new File(new File(getCacheDir(), folder), file));
	}

	/** A file of an unzipped package under check, or null. */
	public String getStringFromTmpCache(String file, String folder) {
		return read(new File(new File(getTmpCacheDir(), folder), file));
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("webCacheManager", Context.MODE_PRIVATE);
	}

	private static String read(File file) {
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
