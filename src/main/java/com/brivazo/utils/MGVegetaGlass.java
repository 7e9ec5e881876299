/*
 * Wraps the VegetaGlassV2 event recorder behind one shared instance. init captures the application
 * context, source values, user and app ids and the version name; until then, calls that forward to
 * the recorder do nothing. Page and custom events are built here as maps and stamped with
 * Woodpecker ptp values and the version. Their URLs get the mgjclient: prefix rewritten before
 * they are handed to onEvent. Custom events read their current and refer URLs from
 * MGStatisticsManager, and a per-key counter can cap repeated events.
 */
package com.brivazo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixronex.utils.MGInfo;
import com.brivazo.manager.MGStatisticsManager;
import com.brivazo.manager.UploadManager;
import com.brivazo.vegetaglass.Event;
import com.brivazo.vegetaglass.UploadCallBack;
import com.brivazo.vegetaglass.VegetaGlassV2;
import com.brivazo.woodpecker.Woodpecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MGVegetaGlass {

	private boolean mDebugMode;
	private Context mContext = null;
	/**
	 * Send counts per event key, used by the capped event method.
	 */
	private Map<String, Integer> mLimitMap = new HashMap<String, Integer>();
	private boolean mNeedRefs = true;

	private static MGVegetaGlass lotuseedPackager;

	private static final String DEBUG_KEY = "MGStatisticsManager.java";
	public static final String EVENT_ID = "eventid";
	public static final String EVENT_SINGAL = "params";

	String mCpsSource = "";
	String mVersionName = "";
	String mSource = "";
	String mUid = "";
	String mAppId = "";
	String mApp = "";

	/**
	 * Creates the shared instance on the first call; the second null check inside the class lock
	 * stops a racing caller from replacing it.
	 */
	public static MGVegetaGlass instance() {
		if (lotuseedPackager == null) {
			synchronized (MGVegetaGlass.class) {
				if (lotuseedPackager == null) {
					lotuseedPackager = new MGVegetaGlass();
				}
			}
		}
		return lotuseedPackager;
	}

	public MGVegetaGlass() {
	}

	/**
	 * app初始化引用
	 * 
	 * @param context
	 *            app的context
	 * @param uid
	 *            uid
	 * @param appid
	 *            appid
	 * @param app
	 *            app
	 */
	public void init(Context context, String uid, String appid, String app) {
		// The application context is stored instead of the caller's, so this long-lived instance
		// holds no shorter-lived context.
		mContext = context.getApplicationContext();
		String source = MGInfo.getSource(mContext);
		String cpsSource = MGInfo.getCpsSource(mContext);
		// init stores null values as empty strings.
		mSource = source == null ? "" : source;
		mCpsSource = cpsSource == null ? "" : cpsSource;
		mUid = uid == null ? "" : uid;
		mAppId = appid == null ? "" : appid;
		mApp = app == null ? "" : app;

		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// An empty versionName or a failed package lookup leaves "unknow" as the version.
			if (!TextUtils.isEmpty(packageInfo.versionName)) {
				mVersionName = packageInfo.versionName;
			} else {
				mVersionName = "unknow";
			}
		} catch (Exception e) {
			mVersionName = "unknow";
		}

		// debuggable builds start in debug mode
		mDebugMode = (mContext.getApplicationInfo().flags & 2) != 0 ? true
				: false;

		// 开启事件统计
		VegetaGlassV2.getInstance(mContext);
		// This must run after mContext is set and the recorder instance exists, because setAPPID
		// does nothing without the context.
		setAPPID(mAppId);
	}

	/**
	 * app初始化引用，新接口为：init(context, uid, appId, app)
	 * 
	 * @param context
	 *            app的context
	 * @param source
	 *            source
	 * @param cpsSource
	 *            cpsSource
	 * @param versionName
	 *            versionName
	 * @param uid
	 *            uid
	 * @param verCode
	 *            version code
	 * @param appid
	 *            appid
	 * @param app
	 *            app
	 */
	@Deprecated
	public void init(Context context, String source, String cpsSource,
			String versionName, String uid, int verCode, String appid, String app) {
		// Only context, uid, appid and app are used; init reads source, cpsSource and the version
		// itself, and verCode is ignored.
		init(context, uid, appid, app);
	}

	/**
	 * 更新用户id,重用同一个实例
	 * 
	 * @param uid
	 *            用户id
	 */
	public void updateUid(String uid) {
		// A null uid is kept as is here; getUid turns it into an empty string when read.
		mUid = uid;
	}

	public String getSource() {
		if (mSource == null) {
			mSource = "";
		}
		return mSource;
	}

	public String getCpsSource() {
		if (mCpsSource == null) {
			mCpsSource = "";
		}
		return mCpsSource;
	}

	public String getUid() {
		if (mUid == null) {
			mUid = "";
		}
		return mUid;
	}

	public String getApp() {
		// Unlike the other getters, a null app reads as "mgj" instead of empty.
		if (mApp == null) {
			mApp = "mgj";
		}
		return mApp;
	}

	public String getVersionName() {
		if (mVersionName == null) {
			mVersionName = "unknow";
		}
		return mVersionName;
	}

	public void record() {
		if (mContext != null) {
			VegetaGlassV2.getInstance(mContext).record();
		}
	}

	public void startDevice() {
		if (mContext != null) {
			VegetaGlassV2.getInstance(mContext).startDevice();
		}
	}

	public void stopDevice() {
		if (mContext != null) {
			VegetaGlassV2.getInstance(mContext).stopDevice();
		}
	}

	public void clearFiles() {
		if (mContext != null) {
			VegetaGlassV2.getInstance(mContext).clearFiles();
		}
	}

	public void setAPPID(String appid) {
		if (mContext != null) {
			VegetaGlassV2.getInstance(mContext).setAppId(appid);
			// Any Throwable from UploadManager is swallowed; the recorder already has its app id
			// by then.
			try {
				UploadManager.getInstance(mContext).setAppId(appid);
			} catch (Throwable e) {
			}
		}
	}

	public void setMaxFileSize(long fileSize) {
		if (mContext != null) {
			VegetaGlassV2.getInstance(mContext).setMaxFileSize(fileSize);
		}
	}

	public void setMaxTimeDiff(long recordTime) {
		if (mContext != null) {
			VegetaGlassV2.getInstance(mContext).setMaxTimeDiff(recordTime);
		}
	}

	public void setCrashUrl(String url) {
		if (mContext != null) {
			VegetaGlassV2.getInstance(mContext).setCrashUrl(url);
		}
	}

	/**
	 * When false, the list-based page method leaves out the refs entry.
	 */
	public void setNeedRefs(boolean bRefer) {
		mNeedRefs = bRefer;
	}

	public void setDebugMode() {
		mDebugMode = true;
	}

	public boolean getDebugMode() {
		return mDebugMode;
	}

	/**
	 * 系统事件使用
	 */
	public void system(String url, String eventName) {
		onEvent(Event.buildSystem(url, eventName));
	}

	@Deprecated
	public void page(String curUrl, String refer) {
		page(curUrl, refer, new HashMap<String, Object>());
	}

	@Deprecated
	public void page(String curUrl, String refer, Map<String, Object> ref) {
		// Empty URLs become null before the prefix is rewritten. The caller's map receives the ptp
		// and version entries.
		if (TextUtils.isEmpty(curUrl)) {
			curUrl = null;
		}
		if (TextUtils.isEmpty(refer)) {
			refer = null;
		}
		if (ref == null)
			ref = new HashMap<String, Object>();
		addPtp(ref);
		onEvent(Event.buildPage(replace(refer), replace(curUrl), ref));
	}

	/**
	 * @param curUrl
	 * @param refer
	 * @param selectPros
	 *            来源页面url列表
	 */
	public void page(String curUrl, String refer, ArrayList<String> selectPros) {
		page(curUrl, refer, selectPros, null);
	}

	/**
	 * @param curUrl
	 * @param refer
	 * @param selectPros
	 *            来源页面url列表，去掉参数后放入refs
	 * @param extraInfo
	 *            页面事件其他属性值
	 */
	public void page(String curUrl, String refer,
			ArrayList<String> selectPros, Map<String, Object> extraInfo) {
		// Each source URL in the caller's list has its query string stripped in place; for
		// example, "a/b?x=1" becomes "a/b". When mNeedRefs is set, the cleaned list goes into
		// extraInfo as an array under "refs".
		if (TextUtils.isEmpty(curUrl)) {
			curUrl = null;
		}
		if (TextUtils.isEmpty(refer)) {
			refer = null;
		}
		if (selectPros == null)
			selectPros = new ArrayList<String>();

		for (int i = 0; i < selectPros.size(); i++) {
			int index = selectPros.get(i).indexOf("?");
			if (index >= 0) {
				selectPros.set(i, selectPros.get(i).substring(0, index));
			}
		}
		if (extraInfo == null) {
			extraInfo = new HashMap<String, Object>();
		}

		if (mNeedRefs) {
			extraInfo.put("refs", selectPros.toArray());
		}
		addPtp(extraInfo);
		onEvent(Event.buildPage(replace(refer), replace(curUrl), extraInfo));
	}

	/**
	 * Writes the three ptp values and the version into the caller's map, overwriting any keys with
	 * the same names.
	 */
	void addPtp(Map<String, Object> map) {
		map.put("ptp_ref", Woodpecker.instance().getPtpRef());
		map.put("ptp_url", Woodpecker.instance().getPtpUrl());
		map.put("ptp_cnt", Woodpecker.instance().getPtpCnt());
		// 增加版本号
		map.put("ver", mVersionName);
	}

	/**
	 * Each nonempty value is split on commas into an array under its key. For example, {"iid":
	 * "1,2"} gives iid = ["1", "2"], and pairs with an empty key or value are dropped. The event
	 * goes out with an empty refer URL.
	 */
	public void itemsShow(String url, HashMap<String, String> ids) {
		Map<String, Object> args = new HashMap<String, Object>();

		Iterator<Map.Entry<String, String>> it = ids.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();

			if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
				String[] ary = String.valueOf(value).split(",");
				args.put(key, ary);
			}
		}

		args.put(EVENT_ID, "0x00000000");
		event(url, "", args);
	}

	/**
	 * Events are dropped silently until init has set the context.
	 */
	public void onEvent(Event event) {
		if (mContext != null)
			VegetaGlassV2.getInstance(mContext).onEvent(event);
	}

	/**
	 * event使用，url与refer从MGStatisticsManager中获取
	 * 
	 * @param key
	 *            事件id
	 */
	public void event(String key) {
		event(key, "", "");
	}

	/**
	 * event使用，url与refer从MGStatisticsManager中获取
	 * 
	 * @param key
	 *            事件id
	 * @param pname
	 *            属性名
	 * @param value
	 *            属性值
	 */
	public void event(String key, String pname, String value) {
		String url = MGStatisticsManager.getInstance().get("current_url");
		String refer = MGStatisticsManager.getInstance().get("referUrl");

		Map<String, Object> map = new HashMap<String, Object>();
		// The attribute is added only when both pname and value are nonempty.
		if (!TextUtils.isEmpty(pname) && !TextUtils.isEmpty(value))
			map.put(pname, value);

		map.put(EVENT_ID, key);
		event(url, refer, map);
	}

	/**
	 * 同一个事件随访问页面的变化会产生多个统计事件，通过控制数量过滤无用的非必要事件（如滚动时机）
	 */
	public void event(String key, Map<String, Object> map, int maxCount) {
		if (mLimitMap == null) {
			mLimitMap = new HashMap<String, Integer>();
		}

		// For example, with maxCount 2 a key passes while its count is 0, 1 or 2, so three events
		// go out and later ones are dropped. The count only starts over when an event with a
		// different key zeroes it in event(key, map).
		int count = mLimitMap.get(key) == null ? 0 : mLimitMap.get(key);

		if (count <= maxCount) {
			mLimitMap.put(key, ++count);
			event(key, map);
		}
	}

	/**
	 * event使用，url与refer从MGStatisticsManager中获取，事件属性从map中获得
	 * 
	 * @param key
	 *            事件id
	 * @param map
	 *            属性值
	 */
	public void event(String key, Map<String, Object> map) {
		// 切换事件时，其他事件的计数重置
		for (Map.Entry<String, Integer> entry : mLimitMap.entrySet()) {
			// Only keys already counted are reset; the current key keeps its count.
			if (!entry.getKey().equals(key)) {
				entry.setValue(0);
			}
		}

		String url = MGStatisticsManager.getInstance().get("current_url");
		String refer = MGStatisticsManager.getInstance().get("referUrl");
		if (map == null) {
			map = new HashMap<String, Object>(1);
		}
		map.put(EVENT_ID, key);
		event(url, refer, map);
	}

	public void event(String url, String referUrl, Map<String, Object> args) {
		// Adds the ptp and version entries to args, then rewrites both URLs; onEvent drops the
		// event if no context is set.
		addPtp(args);
		onEvent(Event.buildEvent(replace(referUrl), replace(url), args));
	}

	private String replace(String s) {
		// Rewrites every occurrence of mgjclient:, not only a leading one, to mgj:. A null value
		// passes through unchanged.
		if (s != null && s.contains("mgjclient:")) {
			s = s.replace("mgjclient:", "mgj:");
		}
		return s;
	}

    /**
     * 从web发送的crash
     */
    public void webCrash(String name, byte[] data, UploadCallBack callBack) {
        // Wraps the crash name and raw bytes into an event; like other events, it is dropped
        // before init.
        onEvent(Event.buildWebCrash(name, data, callBack));
    }
}
