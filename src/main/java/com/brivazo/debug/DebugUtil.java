package com.brivazo.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sysazo.knight.R;

/**
 * The web screen's debug "virtual host": pages under the virtual host URL (preference
 * "virtual_host") are served from a local folder (preference "virtual_host_raw", "@packageName"
 * replaced by the app's package), with the bridge script put into each page.
 */
public class DebugUtil {
	private static DebugUtil instance;
	private final Context context;

	private DebugUtil(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DebugUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DebugUtil(context);
		}
		return instance;
	}

	/** The local file URL of a virtual host URL; any other URL stays as it is. */
	public String toLocalFilePath(String url) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String host = prefs.getString("virtual_host", context.getString(R.string.pref_default_virtual_host));
		String raw = prefs.getString("virtual_host_raw", context.getString(R.string.pref_default_virtual_host_raw))
				.replace("@packageName", context.getPackageName());
		if (url == null || !url.startsWith(host)) {
			return url;
		}
		String path = url.substring(host.length());
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		return "file://" + (raw.endsWith("/") ? raw : raw + "/") + path;
	}

	/** The page with the bridge script (and the debug script, if that is on) loaded first in it. */
	public String injectScript(String html, String url) {
		StringBuilder tags = new StringBuilder();
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("debug_js_inject", false)) {
			tags.append("<script src=\"file:///android_asset/js/debug.js\"></script>");
		}
		tags.append("<script src=\"file:///android_asset/js/cordova.android.js\"></script>");
		int head = html.toLowerCase().indexOf("<head>");
		return head < 0 ? tags + html : html.substring(0, head + 6) + tags + html.substring(head + 6);
	}
}
