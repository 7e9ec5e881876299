/*
 * Gives app code one place to send signed HTTP GET and POST requests and get back parsed results.
 * Each request path calls getUrlWithQueryString, which merges the URL's own query, the caller's
 * parameters, system parameters, a timestamp and the login fields, signs them with the native
 * checksum, and may swap the host for an HTTP-DNS address that it records in a NetworkEvent. The
 * built request is queued on whichever of two executors mLegacyMode selects. Results go through
 * the shared ResponseHandler, which can ask for a resend; typed GETs given a CacheCallback also
 * read from and write to the TankManager cache. setAppContext and setUserAgent must run before the
 * first getInstance, and setApp and setUserInfo supply the key, secret and login values that later
 * signatures use.
 */
package com.bellano.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.ixronex.net.AMCallback;
import com.ixronex.net.AMExecutor;
import com.ixronex.net.AMExecutorConfig;
import com.ixronex.net.AMExecutorFactory;
import com.ixronex.net.AMMediaType;
import com.ixronex.net.AMRequest;
import com.ixronex.net.AMRequestBody;
import com.ixronex.net.AMRequestListener;
import com.ixronex.utils.MGPreferenceManager;
import com.ixronex.utils.SystemParamsHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bellano.dns.NetworkStateHelper;
import com.bellano.model.MGBaseData;
import com.brivazo.fulltank.CacheCallback;
import com.brivazo.fulltank.manager.TankManager;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * 网络请求基类 完成 1，对UICallback统一处理 2，tank缓存数据管理 3,系统参数注入 4，签名（_at, sign, _uid）
 * 
 */
public final class BaseApi {

	static final String LOG_TAG = "BaseApi";
	public final static String DEFAULT_TAG = "tag";
 
	/**
	 * Overwritten in the constructor from the app's debuggable flag. Gates error logging, and
	 * together with mUseJson it decides whether requests get the _json=1 parameter.
	 */
	private static boolean DEBUG = false;
	/**
	 * Read once, when getInstance first builds the singleton, so it must be set through
	 * setAppContext before that call or the constructor receives null.
	 */
	private static Context sContext = null;
	private static BaseApi sInstance = null;
	/**
	 * Static and read on every save, so a change takes effect for later responses at once; while
	 * false, URLs matched by Utils.hasMbook are not saved to the tank cache.
	 */
	private static boolean mbCacheMBookData = false;
	/**
	 * Only the constructor reads this, when it builds both executors and the response handler, so
	 * calling setUserAgent after the singleton exists leaves the running instance unchanged.
	 */
	private static String sUserAgent = null;
	private final Gson mGson;
	private final Context mContext;
 
	
	/**
	 * The same instance is given to the response handler, so the DNS state it keeps is shared by
	 * the address replacement in replaceAuthority and by response handling.
	 */
	private final HttpDnsManager mHttpDnsManager;
	private final NetworkMonitorTrigger mMonitorTrigger; 
	/**
	 * Receives every success and error result. The connectivity type and network stack type are
	 * pushed into it whenever they change, so those values must be set through the setters below
	 * and not only on the fields.
	 */
	private final ResponseHandler mResponseHandler;

	/**
	 * Starts from a stored preference (default true) and changes only through switchExecutor;
	 * getExecutor and getNetworkStackType both read it.
	 */
	private boolean mLegacyMode = true;
	/**
	 * Both executors are built up front and differ only in their legacyMode flag, so switching
	 * stacks is a flag flip and not a rebuild.
	 */
	private final AMExecutor mVolleyExecutor;
	private final AMExecutor mCronetExecutor;

	/**
	 * Has effect only while DEBUG is also true; then most request paths add _json=1 to the
	 * caller's parameter map before building the URL.
	 */
	private boolean mUseJson = false;
	private TankManager mTankManager = null;
	private RefreshSignListener mRefreshSignListener = null;
	/**
	 * While true, generateRequestParams adds mUid as _uid and mSign as sign to the signed
	 * parameters, so they are covered by the _at checksum.
	 */
	private boolean mIsLogin = false;
	private String mUid = "";
	private String mSign = "";

	/**
	 * Passed to SystemParamsHelper.getInstance as its second argument on each parameter build;
	 * starts empty until setApp runs.
	 */
	private String mApp = "";
	/**
	 * First argument to the native checksum on every signed request; setApp turns a null secret
	 * into an empty string.
	 */
	private String mSecret = "";
	/**
	 * Held by reference and merged after the helper's system parameters, so on a key clash its
	 * values win over them.
	 */
	private Map<String, String> mExtraSystemParams = null;

 
	private int mConnectivityType = 0;

	/**
	 * Lazily builds the singleton from sContext under a class lock, checking for null again inside
	 * the lock so that two threads racing on first use create only one instance.
	 */
	public static BaseApi getInstance() {
		if (sInstance == null) {
			synchronized (BaseApi.class) {
				if (sInstance == null)
					sInstance = new BaseApi(sContext);
			}
		}

		return sInstance;
	}
	
 
	
	/**
	 * Storing the application context instead of the one passed in keeps a shorter-lived context
	 * such as an Activity from being held by the singleton for the life of the process.
	 */
	public static void setAppContext(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void setNeedCacheMBookData(boolean bCacheMBook) {
		mbCacheMBookData = bCacheMBook;
	}

	/**
	 * 在外部自定义userAgent
	 * 
	 * @param context
	 * @param userAgent
	 */
	public static void setUserAgent(Context context, String userAgent) {
		// The context argument is not used, and the value reaches only executors built after this
		// call.
		sUserAgent = userAgent;

	}

	/**
	 * 取消url对应的请求
	 * 
	 * @param context
	 * @param tag
	 */
	public static void cancelRequest(Context context, Object tag) {
		if (tag == null)
			return;

		// Only Integer tags are acted on, matching the int request IDs that every request method
		// uses as its tag; other tag types are silently ignored. The cancel goes to the executor
		// selected at call time.
		if (tag instanceof Integer) {
			if (sInstance != null && sInstance.getExecutor() != null) {
				sInstance.getExecutor().cancelRequest((Integer) tag);
			}
		}
	}

	/**
	 * 判断返回数据的有效性
	 * 
	 * @param data
	 * @return
	 */
	public static boolean checkData(MGBaseData data) {
		// A response counts as valid only when both it and its status are non-null and the status
		// code is 1001. The typed GET uses this check to decide whether to save a response to the
		// tank cache.
		return data != null && data.status != null && data.status.code == 1001;
	}

	  

	/**
	 * Order matters: mLegacyMode must be read before getNetworkStackType is passed to the response
	 * handler, and the handler must exist before getConnectivityType, which writes into it.
	 */
	private BaseApi(Context context) {
		this.mContext = context;
		// The cache manager is created first so its filter keys are set before any request can
		// reach it.
		mTankManager = TankManager.getInstance(context);
		initTankMgrFilterKeyList();

		mLegacyMode = MGPreferenceManager.instance().getBoolean("__key_use_legacy_mode_network__", true);
	
		mVolleyExecutor = createVolleyExecutor(mContext);
		mCronetExecutor = createCronetExecutor(mContext);
		
		mGson = new Gson();

		mHttpDnsManager = new HttpDnsManager();
		mMonitorTrigger = new NetworkMonitorTrigger();
		
		// The error messages start as empty strings; setApp later replaces them with the app's
		// net-error and server-error texts.
		mResponseHandler = new DefaultResponseHandler(mContext, "", "", sUserAgent, mHttpDnsManager, mMonitorTrigger);
		mResponseHandler.setNetworkStackType(this.getNetworkStackType());

 
		// Takes a first connectivity reading so the handler has a value before any request runs.
		getConnectivityType(context);

		// Tests the FLAG_DEBUGGABLE bit of the application flags; because DEBUG is static, every
		// construction resets it.
		DEBUG = (0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	private AMExecutor createVolleyExecutor(Context context) {
		AMExecutorConfig executorConfig = new AMExecutorConfig();
		executorConfig.userAgent = sUserAgent;
		executorConfig.legacyMode = true;
		AMExecutor executor = AMExecutorFactory.createExecutor(context, executorConfig);

		return executor;
	}

	private AMExecutor createCronetExecutor(Context context) {
		AMExecutorConfig executorConfig = new AMExecutorConfig();
		executorConfig.userAgent = sUserAgent;
		executorConfig.legacyMode = false;
		AMExecutor executor = AMExecutorFactory.createExecutor(context, executorConfig);

		return executor;
	}
	
	private void getConnectivityType(Context context) {
		NetworkStateHelper stateHelper = NetworkStateHelper.getInstance(context);
		// processNetwork is run before the connectivityType field is read, so the stored value
		// reflects the network state at this moment and not an earlier one.
		stateHelper.processNetwork();

		mConnectivityType = stateHelper.connectivityType;
		
		mResponseHandler.setConnectivityType(mConnectivityType);
	}

	/**
	 * _t and _at are the timestamp and checksum that generateRequestParams puts into every signed
	 * URL, so they differ on each call even for identical requests. The URL strings passed to the
	 * tank manager contain them, and this list hands those keys, plus _json and _debug, to it.
	 */
	private void initTankMgrFilterKeyList() {
		if (mTankManager != null) {
			ArrayList<String> filterKeyList = new ArrayList<String>();
			filterKeyList.add("_t");
			filterKeyList.add("_at");
			filterKeyList.add("_json");
			filterKeyList.add("_debug");

			mTankManager.setFilterKeyList(filterKeyList);
		}
	}

	public Gson getGson() {
		return mGson;
	}

	/**
	 * Returns null when the JSON is malformed: only JsonSyntaxException is caught and logged in
	 * debug builds. A null json string also yields null from Gson. A new Gson is made only if
	 * getGson ever returns null.
	 */
	public <T> T decodeSafely(String json, Class<T> kclass) {
		T obj = null;

		Gson gson = getGson();
		if (gson == null) {
			gson = new Gson();
		}

		try {
			obj = gson.fromJson(json, kclass);
		} catch (JsonSyntaxException e) {
			if (DEBUG) {
				Log.e(LOG_TAG, "decode JSON error: ", e);
			}
		}
		return obj;
	}

	/**
	 * Native, provided by the library loaded in the static block below; it takes the secret and
	 * the full parameter map and returns the _at value.
	 */
	private native String checksum(String a, Map<String, String> b);

	private native String apkSignature(Context context, String a);

	static {
		// Runs when the class is first initialised, before any instance exists; if the library
		// cannot be loaded the JVM throws UnsatisfiedLinkError at that point.
		System.loadLibrary("checksum");
	}

	/**
	 * Converts the integer to its decimal string and passes it, with the stored context, to the
	 * native apkSignature. Any exception is printed and an empty string is returned instead.
	 */
	public String getApkSign(int aa) {
		String a = String.valueOf(aa);
		String sign = "";
		try {
			sign = apkSignature(mContext, a);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * Produces the same signed map a GET would carry (caller keys kept, system params, _t, login
	 * fields, _at) without building a URL, by passing no URL parameters and isPost false.
	 */
	public Map<String, String> generateSignParamsForWebRequest(Map<String, String> kv) {
		return generateRequestParams(kv, null, false);
	}

	
	/**
	 * 获取系统参数
	 * 
	 * @return Map<String, String>
	 */
	public Map<String, String> getSystemParams() {
		// Copies the helper's map into a new HashMap, so callers may change the result freely; a
		// null map from the helper yields an empty map.
		Map<String, String> sParams = SystemParamsHelper.getInstance(mContext, mApp).getParams(mContext);
		Map<String, String> retParams = new HashMap<String, String>();
		if (sParams != null) {
			retParams.putAll(sParams);
		}
		
		return retParams;
	}

 
	/**
	 * 构造请求参数 包括系统参数
	 * 
	 * @param kv
	 *            请求参数
	 * @param extraParams
	 *            Url原始参数
	 * @param isPost
	 *            是否为POST请求
	 * @return Map<String, String>
	 */
	private Map<String, String> generateRequestParams(Map<String, String> kv, Map<String, String> extraParams, boolean isPost) {
		// Later puts overwrite earlier ones, so precedence runs caller params, then URL query,
		// then system params, then extra system params, then _t and the login fields. Example:
		// caller id=5 and URL id=7 gives id=7 in the signed set.
		Map<String, String> params = new HashMap<String, String>();
		if (kv != null) {
			params.putAll(kv);
		}
		if (extraParams != null) {
			params.putAll(extraParams);
		}

		Map<String, String> sParams = SystemParamsHelper.getInstance(mContext, mApp).getParams(mContext);
		if (sParams != null) {
			params.putAll(sParams);
		}
		
		if (mExtraSystemParams != null && mExtraSystemParams.size() > 0) {
			params.putAll(mExtraSystemParams);
		}

		// Unix time in whole seconds, for example 1,700,000,123,456 ms becomes 1700000123. It
		// changes the checksum on every call.
		long timestamp = System.currentTimeMillis() / 1000;
		params.put("_t", String.valueOf(timestamp));

		if (mIsLogin) {
			params.put("_uid", mUid);
			params.put("sign", mSign);
		}

		// Computed after every other field is in place but before _at itself is added, so _at
		// covers _t, _uid and sign but not itself.
		String checksum = checksum(mSecret, params);
		params.put("_at", checksum);

		// For POST, the caller's keys are taken out of the URL map only after signing. They travel
		// in the body yet are still covered by _at. Example: kv {a=1} signs {a=1, sys…, _t} but
		// the URL keeps only sys…, _t, _at. A system key that shares a name with a caller key is
		// removed too.
		if (isPost && kv != null && kv.size() > 0) {
			Set<Entry<String, String>> entrySet = kv.entrySet();
			for (Entry<String, String> e : entrySet) {
				if (e != null && e.getKey() != null) {
					params.remove(e.getKey());
				}
			}
		}

		return params;
	}

	private boolean shouldSaveCache(String url) {
		// Saves unless the URL matches Utils.hasMbook and mbCacheMBookData is off.
		return (mbCacheMBookData || !Utils.hasMbook(url));
	}

	private AMExecutor getExecutor() {
		// Read at each call, so a request uses whichever executor was selected when it was built;
		// requests already queued stay on the executor they were given to.
		return mLegacyMode ? mVolleyExecutor : mCronetExecutor;
	}

	public int getNetworkStackType() {
		// 0 stands for the legacy executor and 1 for the other one; this value is what the
		// response handler receives.
		return mLegacyMode ? 0 : 1;
	}

	private String replaceAuthority(String protocol, String originAuthority, boolean canReplace, NetworkEvent recorder) {
		String newAuthority = originAuthority;
		// The host is replaced only when HTTP-DNS is on, the caller allows it, and the scheme is
		// not https. With https, an IP in the URL would not match the certificate's host name.
		if (mHttpDnsManager != null && mHttpDnsManager.isHttpDnsEnabled() && canReplace && !"https".equalsIgnoreCase(protocol)) {
			String IpAddress = mHttpDnsManager.queryIpAddress(originAuthority);

			// Runs after the lookup, so this request uses whatever address is cached now while the
			// expiry check works on the stored entry.
			mHttpDnsManager.checkDnsExpireAndRetry(mContext, originAuthority);

			if (recorder != null) {
				// In both branches recorder.mAuthority becomes the original authority, so callers
				// add a Host header naming it whether or not the URL's host was swapped.
				recorder.mAuthority = originAuthority;
				recorder.mIpAddress = IpAddress;
			}

			// An empty or null lookup result keeps the original authority, so a DNS miss falls
			// back to normal resolution.
			if (!TextUtils.isEmpty(IpAddress)) {
				newAuthority = IpAddress;
			}
		} else {
			if (recorder != null) {
				recorder.mAuthority = originAuthority;
				recorder.mIpAddress = "";
			}
		}
		return newAuthority;
	}

	/**
	 * 合并URL里面的参数以及传入的参数
	 * 
	 * @param originUrl原始URL
	 * @param params请求参数
	 * @param isPost是否为POST请求
	 * @param recorder事件统计
	 * @param canReplace是否允许DNS解析
	 * @return String
	 */
	private String getUrlWithQueryString(String originUrl, Map<String, String> params, boolean isPost, NetworkEvent recorder,
			boolean canReplace) {
		// Null or empty input returns "", which request methods then pass to the request builder
		// unchanged.
		if (originUrl == null || "".equals(originUrl)) {
			return "";
		}

		String url = originUrl;
		if (url.contains(" ")) {
			url = url.trim();
			url = url.replace(" ", "");
		}

		URL requestUrl = null;
		try {
			// A malformed URL leaves requestUrl null; the recorder's path is then set to "null"
			// and the method returns "".
			requestUrl = new URL(url);
		} catch (MalformedURLException ex) {
			if (DEBUG) {
				Log.e(LOG_TAG, "Malformed URL: " + url, ex);
			}
		}
		if (requestUrl != null && recorder != null) {
			recorder.mRequestPath = requestUrl.getPath();
			// A path equal to the handler's blocked path makes the method return "". The check
			// runs only when a recorder is given, so makeUrl never applies it.
			if (recorder.mRequestPath != null && recorder.mRequestPath.equals(mResponseHandler.getBlockRequestPath())) {
				return "";
			}
		} else if (recorder != null) {
			recorder.mRequestPath = "null";
		}

		if (requestUrl == null) {
			return "";
		}

		Map<String, String> extraParams = null;
		if (!TextUtils.isEmpty(requestUrl.getQuery())) {
			extraParams = new HashMap<String, String>();
			// Starts as an empty list so that a failed parse leaves extraParams empty and the loop
			// below does nothing.
			List<NameValuePair> pairs = Collections.emptyList();
			try {
				pairs = URLEncodedUtils.parse(requestUrl.toURI(), "UTF-8");
			} catch (URISyntaxException ex) {
				if (DEBUG) {
					Log.e(LOG_TAG, "URL toURI() error: ", ex);
				}
			} catch (Exception ex) {
				if (DEBUG) {
					Log.e(LOG_TAG, "URLEncodedUtils parse() error: ", ex);
				}
			}
			
			// Null names and values become "" so the merged map and checksum never meet nulls.
			// When a name repeats, the last value wins: ?x=1&x=2 yields x=2.
			for (NameValuePair p : pairs) {
				if (p != null) {
					String key = p.getName();
					String value = p.getValue();
					if (key == null) {
						key = "";
					}

					if (value == null) {
						value = "";
					}
					extraParams.put(key, value);
				}
			}
		}

		// Applied to the caller's map before merging.
		Utils.paramsNullToEmpty(params);

        //  系统参数
		Map<String, String> finalParams = generateRequestParams(params, extraParams, isPost);

		String paramStr = Utils.encodeParameters(finalParams, "UTF-8");
		paramStr = paramStr.trim();

		String originAuthority = requestUrl.getAuthority();
		String protocol = requestUrl.getProtocol();
		// Called once per URL build; it also fills recorder.mAuthority and mIpAddress as a side
		// effect, which callers read afterwards for the Host header.
		String newAuthority = replaceAuthority(protocol, originAuthority, canReplace, recorder);
		if (!TextUtils.isEmpty(paramStr)) {
			url = protocol + "://" + newAuthority + requestUrl.getPath() + "?" + paramStr;
		} else {
			url = protocol + "://" + newAuthority + requestUrl.getPath();
		}

		if (!TextUtils.isEmpty(requestUrl.getRef())) {
			url = url + "#" + requestUrl.getRef();
		}

		return url;
	}

	/**
	 * 构造URL地址
	 */
	public String makeUrl(String url, Map<String, String> params, boolean isPost) {
		// A null map is replaced with a new one. Otherwise _json=1 is written into the caller's
		// map. No recorder and canReplace=false mean no DNS swap and no blocked-path check.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("_json", "1");
		return getUrlWithQueryString(url, params, isPost, null, false);
	}

	/**
	 * 强制USE JSON数据
	 * 
	 * @param on
	 */
	public void setUseJson(boolean on) {
		mUseJson = on;
	}

	/**
	 * 打开或关闭HttpDNS
	 * 
	 * @param enable
	 */
	public void enableHttpDns(boolean enable) {
		if (mHttpDnsManager != null) {
			mHttpDnsManager.switchHttpDns(enable);
		}
	}

	/**
	 * 是否打开HttpDNS
	 */
	public boolean isHttpDnsEnabled() {
		return (mHttpDnsManager != null && mHttpDnsManager.isHttpDnsEnabled());
	}

	/**
	 * 获取当前网络连接类型
	 */
	public int getConnectivityType() {
		return mConnectivityType;
	}

	/**
	 * 当前网络连接类型
	 * 
	 * @param connectivityType
	 */
	public void setConnectivityType(int connectivityType) {
		// The handler is updated as well as the field, so later error and stats handling sees the
		// new type.
		mConnectivityType = connectivityType;
		if (mResponseHandler != null) {
			mResponseHandler.setConnectivityType(connectivityType);
		}
	}

	public void switchExecutor(boolean legacy) {
		// Only the flag changes: requests already queued stay on their executor, while new IDs,
		// new requests and cancelRequest use the newly selected one.
		mLegacyMode = legacy;
		if (mResponseHandler != null) {
			mResponseHandler.setNetworkStackType(this.getNetworkStackType());
		}
		
		Log.d(LOG_TAG, "switch executor, target = " + (legacy ? "legacy" : "cronet"));
	}

	// ----------------------------- 以下是普通调用 ---------------------------------
 
	public <T extends MGBaseData> int get(String url, Map<String, String> params, Class<T> clz, UICallback<T> callback) {
		// The shorter overloads fill in defaults, showToast=true, handleTokenExpire=true, no cache
		// callback and isLongSave=false, and all end in the eight-argument get below.
		return get(url, params, clz, true, callback, true);
	}

	public <T extends MGBaseData> int get(String url, Map<String, String> params, Class<T> clz, UICallback<T> callback, CacheCallback<T> cacheCallabck) {
		return get(url, params, clz, true, callback, true, cacheCallabck);
	}

	public <T extends MGBaseData> int get(String url, Map<String, String> params, Class<T> clz, boolean showToast, UICallback<T> callback) {
		return get(url, params, clz, showToast, callback, true);
	}

	public <T extends MGBaseData> int get(String url, Map<String, String> params, Class<T> clz, boolean showToast, UICallback<T> callback,
			CacheCallback<T> cacheCallabck) {
		return get(url, params, clz, showToast, callback, true, cacheCallabck);
	}
 

	public <T extends MGBaseData> int get(String url, Map<String, String> params, Class<T> clz, boolean showToast, UICallback<T> callback,
			CacheCallback<T> cacheCallabck, boolean okayLongSave) {
		// Here okayLongSave is passed through as isLongSave, with handleTokenExpire fixed to true.
		return get(url, params, clz, showToast, callback, true, cacheCallabck, okayLongSave);
	}
	
	/**
	 * 普通GET请求
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            参数
	 * @param clz
	 *            返回数据Class
	 * @param showToast
	 *            是否展示Toast
	 * @param callback
	 *            回调
	 * @param handleTokenExpire
	 *            是否允许处理tokenExpire
	 * @return 请求ID
	 * 
	 */
	public <T extends MGBaseData> int get(String url, Map<String, String> params, Class<T> clz, boolean showToast, UICallback<T> callback,
			boolean handleTokenExpire) {
		return get(url, params, clz, showToast, callback, handleTokenExpire, null);
	}

	/**
	 * 继上面的方法加了一个Tank缓存
	 * 
	 * @see #get(String, Map, Class, boolean, UICallback, boolean)
	 */
	public <T extends MGBaseData> int get(String url, Map<String, String> params, Class<T> clz, boolean showToast, UICallback<T> callback,
			boolean handleTokenExpire, CacheCallback<T> cacheCallabck) {
		return get(url, params, clz, showToast, callback, handleTokenExpire, cacheCallabck, false);
	}
	
	/**
	 * 继上面的方法加了一个Tank缓存，过期 时间长一点
	 * 
	 * @see #get(String, Map, Class, boolean, UICallback, boolean, CacheCallback)
	 */
	public <T extends MGBaseData> int get(String url, Map<String, String> params, Class<T> clz, boolean showToast, UICallback<T> callback,
			boolean handleTokenExpire, CacheCallback<T> cacheCallabck, boolean isLongSave) {
		// 事件统计对象
		final NetworkEvent recorder = new NetworkEvent();
		// Size is measured from the caller's parameters before _json or any system parameter is
		// added.
		recorder.mRequestSize = (int) Utils.calculateMapSize(params);

		// Writes into the caller's map, which must therefore be mutable if mUseJson is on in a
		// debug build.
		if (mUseJson && DEBUG) {
			if (params == null) {
				params = new HashMap<String, String>();
			}
			params.put("_json", "1");
		}

		// 拼接请求参数
		final String urlString = getUrlWithQueryString(url, params, false, recorder, true);

		// The ID is also the request's tag, which is what cancelRequest(Integer) and the tank
		// cache calls use to tie work to this request.
		int requestId = getExecutor().generateRequestId();

		// The executor calls back here; onEnd fills the status, end time and response size that
		// the response handler later reports from the recorder.
		AMRequestListener listener = new AMRequestListener() {

			@Override
			public void onStart(long start, long size) {
				return;
			}

			@Override
			public void onEnd(int status, long end, long size) {
				recorder.mSysCode = status;
				recorder.mRequestStop = end;
				recorder.mResponseSize = (int) size;
			}
		};

		recorder.mRequestStart = System.currentTimeMillis();
		// The executor's own cache is turned off; caching for this path is done only through the
		// tank manager below.
		AMRequest.Builder tmpBuilder = new AMRequest.Builder().get().url(urlString).tag(requestId).shouldCache(false);

		// Set whenever replaceAuthority filled mAuthority, so with an IP in the URL the server
		// still sees the original host name.
		if (!TextUtils.isEmpty(recorder.mAuthority)) {
			tmpBuilder.addHeader("Host", recorder.mAuthority);
		}

		final AMRequest request = tmpBuilder.build();
	 
		// 首先从Tank中获取缓存数据
		if (cacheCallabck != null && mTankManager != null) {
			// The cache read is issued before the network request is queued and is keyed by the
			// full signed URL plus the request ID; without a CacheCallback the cache is neither
			// read nor written.
			mTankManager.getData(cacheCallabck, urlString, clz, requestId, isLongSave);
		}

		final AMExecutor executor = getExecutor();
		executor.enqueueTyped(requestId, request, clz, new AMCallback<T>() {

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				// resendRequest(id, false) returning true means the executor is retrying, and the
				// error is reported only when it declines.
				if (!executor.resendRequest(requestId, false)) {
					mResponseHandler.handleErrorResponse(request, errorCode, errorMsg, showToast, callback, recorder);
				}
			}

			@Override
			public void onResponse(T t) {
				// handleResponse returning true asks for a resend. Only when it returns false is
				// the response treated as final: it may be saved to the cache if checkData passes,
				// and the request is then finished.
				if (!mResponseHandler.handleResponse(t, showToast, callback, recorder, handleTokenExpire)) {
					if (cacheCallabck != null && mTankManager != null && shouldSaveCache(urlString) && checkData(t)) {
						mTankManager.saveData(urlString, t, clz, requestId, isLongSave);
					}
					executor.finishRequest(requestId);
				} else {
					executor.resendRequest(requestId, true);
				}
			}
		}, listener, true);

		// The returned ID can be passed to cancelRequest as an Integer.
		return requestId;
	}

	/**
	 * 同步方法，调用不要在主线程上执行。会Blocking。
	 * 
	 * @param url
	 * @param params
	 * @param clz
	 * @param timeout
	 * @return
	 * @throws TimeoutException 网络连接超时
	 * @throws InterruptedException 异常结果（可能）
	 * @throws ExecutionException
	 */
	public <T extends MGBaseData> T get(String url, Map<String, String> params, Class<T> clz, long timeout) throws TimeoutException, InterruptedException,ExecutionException{
		// 事件统计对象
		final NetworkEvent recorder = new NetworkEvent();

		if (mUseJson && DEBUG) {
			if (params == null) {
				params = new HashMap<String, String>();
			}
			params.put("_json", "1");
		}

		// 拼接请求参数
		final String urlString = getUrlWithQueryString(url, params, false, recorder, true);

		// The ID is used only as the tag; no listener is given, so the recorder gets only the path
		// and authority from the URL build.
		int requestId = getExecutor().generateRequestId();

		AMRequest.Builder tmpBuilder = new AMRequest.Builder().get().url(urlString).tag(requestId).shouldCache(false);

		if (!TextUtils.isEmpty(recorder.mAuthority)) {
			tmpBuilder.addHeader("Host", recorder.mAuthority);
		}

		final AMRequest request = tmpBuilder.build();
 
		// Blocks the calling thread up to timeout and returns the parsed object. A timeout,
		// interrupt or execution failure is thrown to the caller; there is no resend and no
		// response handler.
		return getExecutor().performSyncRequest(request, clz, timeout);
	}
	
	/**
	 * The URL is the given URL, a literal '?' and the encoded caller params. There are no system
	 * params, timestamp, checksum or DNS swap; a null params map is passed to the encoder as is
	 * unless the debug _json path created one.
	 */
	public <T extends MGBaseData> T getWithoutSystemParams(String url, Map<String, String> params, Class<T> clz, long timeout) throws TimeoutException, InterruptedException,
			ExecutionException {
		// 事件统计对象
		final NetworkEvent recorder = new NetworkEvent();

		if (mUseJson && DEBUG) {
			if (params == null) {
				params = new HashMap<String, String>();
			}
			params.put("_json", "1");
		}

		// 拼接请求参数
		String urlString = url + "?" + Utils.encodeParameters(params, "UTF-8");

		int requestId = getExecutor().generateRequestId();

		AMRequest.Builder tmpBuilder = new AMRequest.Builder().get().url(urlString).tag(requestId).shouldCache(false);

		if (!TextUtils.isEmpty(recorder.mAuthority)) {
			tmpBuilder.addHeader("Host", recorder.mAuthority);
		}

		final AMRequest request = tmpBuilder.build();
 
		return getExecutor().performSyncRequest(request, clz, timeout);
	}

 
	/**
	 * 拼接URL查询字符串发出Get请求，返回字符串
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            参数
	 * @param callback
	 *            回调UnpackUICallback
	 * @return 请求ID
	 * 
	 */
	@Deprecated
	public int get(String url, Map<String, String> params, UnpackUICallback callback) {
		// The deprecated string paths always send _json=1 unless the caller already set a _json
		// key, whatever mUseJson and DEBUG are.
		return get(url, params, true, callback, true);
	}

	/**
	 * @see #get(String, Map, UnpackUICallback)
	 */
	@Deprecated
	public int get(String url, Map<String, String> params, boolean showToast, UnpackUICallback callback) {
		return get(url, params, showToast, callback, true);
	}

	/**
	 * @see #get(String, Map, boolean, UnpackUICallback)
	 */
	@Deprecated
	public int get(String url, Map<String, String> params, boolean showToast, UnpackUICallback callback, boolean handleTokenExpire) {
		final NetworkEvent recorder = new NetworkEvent();
		// Measured before the null map is replaced and before _json is added.
		recorder.mRequestSize = (int) Utils.calculateMapSize(params);

		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (!params.containsKey("_json"))
			params.put("_json", "1");

		final String urlString = getUrlWithQueryString(url, params, false, recorder, true);

		int requestId = getExecutor().generateRequestId();

		AMRequestListener listener = new AMRequestListener() {

			@Override
			public void onStart(long start, long size) {
				return;
			}

			@Override
			public void onEnd(int status, long end, long size) {
				recorder.mSysCode = status;
				recorder.mRequestStop = end;
				recorder.mResponseSize = (int) size;
			}
		};

		recorder.mRequestStart = System.currentTimeMillis();

		AMRequest.Builder tmpBuilder = new AMRequest.Builder().get().url(urlString).tag(requestId).shouldCache(false);

		if (!TextUtils.isEmpty(recorder.mAuthority)) {
			tmpBuilder.addHeader("Host", recorder.mAuthority);
		}

		final AMRequest request = tmpBuilder.build();

		final AMExecutor executor = getExecutor();
		// Unlike the typed path, the raw string goes to handleUnpackResponse, which returns true
		// to ask for a resend the same way handleResponse does.
		executor.enqueueString(requestId, request, new AMCallback<String>() {

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				if (!executor.resendRequest(requestId, false)) {
					mResponseHandler.handleErrorResponse(request, errorCode, errorMsg, showToast, callback, recorder);
				}
			}

			@Override
			public void onResponse(String resultString) {
				// 处理结果
				if (!mResponseHandler.handleUnpackResponse(resultString, showToast, callback, recorder, handleTokenExpire)) {
					executor.finishRequest(requestId);
				} else {
					executor.resendRequest(requestId, true);
				}
			}

		}, listener, true);
		return requestId;
	}

	/**
	 * 拼接URL查询字符串返回字符串
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            参数
	 * @param showToast
	 *            是否需要显示Toast
	 * @param callback
	 *            回调
	 * @return 请求ID
	 * 
	 */
	public int get(String url, Map<String, String> params, final boolean showToast, final RawCallback callback) {
		// Raw-callback GET: no _json is added, so the server format is whatever it returns by
		// default.
		return get(url, params, showToast, callback, true);
	}

	/**
	 * @see #get(String, Map, UnpackUICallback)
	 */
	public int get(String url, Map<String, String> params, final boolean showToast, final RawCallback callback, final boolean handleTokenExpire) {
		final NetworkEvent recorder = new NetworkEvent();
		recorder.mRequestSize = (int) Utils.calculateMapSize(params);

		final String urlString = getUrlWithQueryString(url, params, false, recorder, true);

		int requestId = getExecutor().generateRequestId();

		AMRequestListener listener = new AMRequestListener() {

			@Override
			public void onStart(long start, long size) {
				return;
			}

			@Override
			public void onEnd(int status, long end, long size) {
				recorder.mSysCode = status;
				recorder.mRequestStop = end;
				recorder.mResponseSize = (int) size;
			}
		};

		recorder.mRequestStart = System.currentTimeMillis();
		
		AMRequest.Builder tmpBuilder = new AMRequest.Builder().get().url(urlString).tag(requestId).shouldCache(false);

		if (!TextUtils.isEmpty(recorder.mAuthority)) {
			tmpBuilder.addHeader("Host", recorder.mAuthority);
		}

		final AMRequest request = tmpBuilder.build();

		// Failures go straight to the error handler and responses are never resent; the final
		// argument is false here, while the resending paths pass true.
		getExecutor().enqueueString(requestId, request, new AMCallback<String>() {

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				mResponseHandler.handleErrorResponse(request, errorCode, errorMsg, showToast, callback, recorder);
			}

			@Override
			public void onResponse(final String resultString) {
				// 处理结果
				MGBaseData baseData = null;
				try {
					// Parsed into MGBaseData only so handleResponse can judge its status; on any
					// parse error baseData stays null and is still passed on. On success the
					// caller gets the untouched raw string, not the parsed object.
					baseData = getGson().fromJson(resultString, MGBaseData.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				mResponseHandler.handleResponse(baseData, showToast, new UICallback<MGBaseData>() {
					@Override
					public void onSuccess(MGBaseData data) {
						if (callback != null) {
							callback.onSuccess(resultString);
						}
					}

					@Override
					public void onFailure(int erroCode, String errorMsg) {
						if (callback != null) {
							callback.onFailure(erroCode, errorMsg);
						}
					}

				}, recorder, handleTokenExpire);

			}

		}, listener, false);

		return requestId;

	}

	/**
	 * 使用POST发送请求，返回数据类型T
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            参数
	 * @param clz
	 *            返回数据类型
	 * @param callback
	 *            回调
	 * @return 请求ID
	 * 
	 */
	public <T extends MGBaseData> int post(String url, Map<String, String> params, Class<T> clz, UICallback<T> callback) {
		// Typed POST defaults: showToast=true and handleTokenExpire=true.
		return post(url, params, clz, true, callback, true);
	}

	/**
	 * @see #post(String, Map, Class, UICallback)
	 */
	public <T extends MGBaseData> int post(String url, Map<String, String> params, Class<T> clz, boolean showToast, UICallback<T> callback) {
		return post(url, params, clz, showToast, callback, true);
	}

	/**
	 * @see #post(String, Map, Class, boolean, UICallback)
	 */
	public <T extends MGBaseData> int post(String url, Map<String, String> params, Class<T> clz, final boolean showToast, final UICallback<T> callback,
			final boolean handleTokenExpire) {
		final NetworkEvent recorder = new NetworkEvent();
		if (mUseJson && DEBUG) {
			if (params == null) {
				params = new HashMap<String, String>();
			}
			params.put("_json", "1");
		}

		// 不带参数的url
		final String urlString = getUrlWithQueryString(url, params, true, recorder, true);
		int requestId = getExecutor().generateRequestId();

		AMRequestListener listener = new AMRequestListener() {
			@Override
			public void onStart(long start, long size) {
				// For POST the request size comes from the executor at start, not from the
				// parameter map as in GET.
				recorder.mRequestSize = (int) size;
			}

			@Override
			public void onEnd(int status, long end, long size) {
				recorder.mSysCode = status;
				recorder.mRequestStop = end;
				recorder.mResponseSize = (int) size;
			}
		};

		recorder.mRequestStart = System.currentTimeMillis();
		AMMediaType mediaType = AMMediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
		String postContent = "";
		// A null or empty map sends an empty form body rather than skipping the body.
		if (params != null && params.size() > 0) {
			postContent = Utils.encodeParameters(params, "UTF-8");
		}
		AMRequestBody body = AMRequestBody.create(mediaType, postContent);
		
		AMRequest.Builder tmpBuilder = new AMRequest.Builder().post(body).url(urlString).tag(requestId).shouldCache(false);

		if (!TextUtils.isEmpty(recorder.mAuthority)) {
			tmpBuilder.addHeader("Host", recorder.mAuthority);
		}

		final AMRequest request = tmpBuilder.build();
 
		final AMExecutor executor = getExecutor();
		executor.enqueueTyped(requestId, request, clz, new AMCallback<T>() {

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				if (!executor.resendRequest(requestId, false)) {
					mResponseHandler.handleErrorResponse(request, errorCode, errorMsg, showToast, callback, recorder);
				}
			}

			@Override
			public void onResponse(T t) {
				// Same resend rule as the typed GET, but no caching is done for POST.
				if (!mResponseHandler.handleResponse(t, showToast, callback, recorder, handleTokenExpire)) {
					executor.finishRequest(requestId);
				} else {
					executor.resendRequest(requestId, true);
				}
			}
		}, listener, true);
		return requestId;
	}

	/**
	 * 使用POST发送请求，返回字符串
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param callback
	 *            回调
	 * @return 请求ID
	 * 
	 */
	@Deprecated
	public int post(String url, Map<String, String> params, final UnpackUICallback callback) {
		return post(url, params, true, callback, true);
	}

	/**
	 * @see #post(String, Map, UnpackUICallback)
	 */
	@Deprecated
	public int post(String url, Map<String, String> params, final boolean showToast, final UnpackUICallback callback) {
		return post(url, params, showToast, callback, true);
	}

	/**
	 * @see #post(String, Map, boolean, UnpackUICallback)
	 */
	@Deprecated
	public int post(String url, Map<String, String> params, final boolean showToast, final UnpackUICallback callback, final boolean handleTokenExpire) {
		final NetworkEvent recorder = new NetworkEvent();

		if (params == null) {
			params = new HashMap<String, String>();
		}
		// Because _json is put into the map before the URL build, isPost removes it from the URL
		// and it travels in the form body.
		if (!params.containsKey("_json"))
			params.put("_json", "1");

		// 不带参数的url
		final String urlString = getUrlWithQueryString(url, params, true, recorder, true);
		int requestId = getExecutor().generateRequestId();

		AMRequestListener listener = new AMRequestListener() {
			@Override
			public void onStart(long start, long size) {
				recorder.mRequestSize = (int) size;
			}

			@Override
			public void onEnd(int status, long end, long size) {
				recorder.mSysCode = status;
				recorder.mRequestStop = end;
				recorder.mResponseSize = (int) size;
			}
		};

		recorder.mRequestStart = System.currentTimeMillis();

		AMMediaType mediaType = AMMediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
		// params is never null here, since it was replaced above if it was.
		String postContent = Utils.encodeParameters(params, "UTF-8");
		AMRequestBody body = AMRequestBody.create(mediaType, postContent);
		
		AMRequest.Builder tmpBuilder = new AMRequest.Builder().post(body).url(urlString).tag(requestId).shouldCache(false);

		if (!TextUtils.isEmpty(recorder.mAuthority)) {
			tmpBuilder.addHeader("Host", recorder.mAuthority);
		}

		final AMRequest request = tmpBuilder.build();

		final AMExecutor executor = getExecutor();
		executor.enqueueString(requestId, request, new AMCallback<String>() {

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				if (!executor.resendRequest(requestId, false)) {
					mResponseHandler.handleErrorResponse(request, errorCode, errorMsg, showToast, callback, recorder);
				}
			}

			@Override
			public void onResponse(String response) {
				// 处理结果
				if (!mResponseHandler.handleUnpackResponse(response, showToast, callback, recorder, handleTokenExpire)) {
					executor.finishRequest(requestId);
				} else {
					executor.resendRequest(requestId, true);
				}
			}
		}, listener, true);
		return requestId;
	}

	/**
	 * 使用POST发送请求，返回字符串
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param callback
	 *            回调
	 * @return 请求ID
	 * 
	 */
	public int post(String url, Map<String, String> params, final boolean showToast, final RawCallback callback) {
		return post(url, params, showToast, callback, true);
	}

	/**
	 * @see #post(String, Map, boolean, RawCallback)
	 */
	public int post(String url, Map<String, String> params, final boolean showToast, final RawCallback callback, final boolean handleTokenExpire) {
		// Like the raw GET: no _json, failures are not retried, and the raw string is returned
		// when handleResponse accepts the parsed status.
		final NetworkEvent recorder = new NetworkEvent();

		// 不带参数的url
		final String urlString = getUrlWithQueryString(url, params, true, recorder, true);
		int requestId = getExecutor().generateRequestId();

		AMRequestListener listener = new AMRequestListener() {
			@Override
			public void onStart(long start, long size) {
				recorder.mRequestSize = (int) size;
			}

			@Override
			public void onEnd(int status, long end, long size) {
				recorder.mSysCode = status;
				recorder.mRequestStop = end;
				recorder.mResponseSize = (int) size;
			}
		};

		recorder.mRequestStart = System.currentTimeMillis();

		AMMediaType mediaType = AMMediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
		String postContent = "";
		if (params != null && params.size() > 0) {
			postContent = Utils.encodeParameters(params, "UTF-8");
		}
		AMRequestBody body = AMRequestBody.create(mediaType, postContent);
		
		AMRequest.Builder tmpBuilder = new AMRequest.Builder().post(body).url(urlString).tag(requestId).shouldCache(false);

		if (!TextUtils.isEmpty(recorder.mAuthority)) {
			tmpBuilder.addHeader("Host", recorder.mAuthority);
		}

		final AMRequest request = tmpBuilder.build();

		getExecutor().enqueueString(requestId, request, new AMCallback<String>() {

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				mResponseHandler.handleErrorResponse(request, errorCode, errorMsg, showToast, callback, recorder);
			}

			@Override
			public void onResponse(final String response) {
				// 处理结果
				MGBaseData baseData = null;
				try {
					// A null or unparsable body leaves baseData null, and handleResponse decides
					// from that what the callback receives.
					baseData = getGson().fromJson(response, MGBaseData.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				mResponseHandler.handleResponse(baseData, showToast, new UICallback<MGBaseData>() {
					@Override
					public void onSuccess(MGBaseData data) {
						if (callback != null) {
							callback.onSuccess(response);
						}
					}

					@Override
					public void onFailure(int erroCode, String errorMsg) {
						if (callback != null) {
							callback.onFailure(erroCode, errorMsg);
						}
					}

				}, recorder, handleTokenExpire);

			}
		}, listener, false);
		return requestId;
	}

	/**
	 * 发送异步图片POST请求 返回对象T
	 * 
	 * @param url
	 *            请求地址
	 * @param title
	 *            标题
	 * @param bitmap
	 *            图片数据
	 * @param quality
	 *            图片质量
	 * @param clz
	 *            数据类型
	 * @param callback
	 *            回调
	 * @return 请求ID
	 * 
	 */
	public <T extends MGBaseData> int postImage(final String url, String title, final Bitmap bitmap, int quality, Class<T> clz,
			UICallback<T> callback) {
		return postImage(url, title, bitmap, quality, clz, true, callback, true);
	}

	/**
	 * @see #postImage(String, String, Bitmap, int, Class, UICallback)
	 */
	public <T extends MGBaseData> int postImage(final String url, String title, final Bitmap bitmap, int quality, Class<T> clz, boolean showToast,
			UICallback<T> callback) {
		return postImage(url, title, bitmap, quality, clz, showToast, callback, true);
	}

	/**
	 * @see #postImage(String, String, Bitmap, int, Class, boolean, UICallback)
	 */
	public <T extends MGBaseData> int postImage(final String url, String title, final Bitmap bitmap, int quality, Class<T> clz, final boolean showToast,
			final UICallback<T> callback, final boolean handleTokenExpire) {
		final NetworkEvent recorder = new NetworkEvent();

		// The parameter map is internal, so the only caller-visible effect of mUseJson is the
		// optional _json key, which goes to the multipart body rather than the URL.
		Map<String, String> params = new HashMap<String, String>();
		if (mUseJson && DEBUG) {
			params.put("_json", "1");
		}
		final String urlString = getUrlWithQueryString(url, params, true, recorder, true);

		int requestId = getExecutor().generateRequestId();

		AMRequestListener listener = new AMRequestListener() {

			@Override
			public void onStart(long start, long size) {
				recorder.mRequestSize = (int) size;
			}

			@Override
			public void onEnd(int status, long end, long size) {
				recorder.mSysCode = status;
				recorder.mRequestStop = end;
				recorder.mResponseSize = (int) size;
			}
		};

		recorder.mRequestStart = System.currentTimeMillis();
		// A null part, for example from a null bitmap, is left out, so the body is then built with
		// no image part.
		BitmapMultipart mulpartBitmap = BitmapMultipartBuilder.makeBitmapMultipart(title, bitmap);
		List<BitmapMultipart> mulpartBitmaps = new ArrayList<BitmapMultipart>(1);
		if (mulpartBitmap != null) {
			mulpartBitmaps.add(mulpartBitmap);
		}
		
		// The same params map feeds both the signature (through the URL build) and the multipart
		// body, so the checksum covers what the body sends.
		AMRequestBody requestBody = BitmapMultipartBuilder.makePostImageRequestBody(params, mulpartBitmaps, quality);

		AMRequest.Builder tmpBuilder = new AMRequest.Builder().post(requestBody).url(urlString).tag(requestId).shouldCache(false);

		if (!TextUtils.isEmpty(recorder.mAuthority)) {
			tmpBuilder.addHeader("Host", recorder.mAuthority);
		}

		final AMRequest request = tmpBuilder.build();

		getExecutor().enqueueTyped(requestId, request, clz, new AMCallback<T>() {
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				// The error handler gets null for the request here, and neither failures nor
				// responses are resent on the image paths.
				mResponseHandler.handleErrorResponse(null, errorCode, errorMsg, showToast, callback, recorder);
			}

			@Override
			public void onResponse(T t) {
				mResponseHandler.handleResponse(t, showToast, callback, recorder, handleTokenExpire);
			}
		}, listener, false);

		return requestId;
	}

	/**
	 * Multi-image POST: caller params are signed through the URL build, then sent as multipart
	 * fields alongside the given parts; quality is passed to the body builder for every part.
	 */
	public <T extends MGBaseData> int postMultiImages(final String url, Map<String, String> params, List<BitmapMultipart> bitmapMultiparts, int quality,
			Class<T> clz, final boolean showToast, final UICallback<T> callback, final boolean handleTokenExpire) {
		final NetworkEvent recorder = new NetworkEvent();
		// A null map is replaced so the URL build and body builder always receive a map.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (mUseJson && DEBUG) {
			params.put("_json", "1");
		}
		final String urlString = getUrlWithQueryString(url, params, true, recorder, true);

		int requestId = getExecutor().generateRequestId();

		AMRequestListener listener = new AMRequestListener() {

			@Override
			public void onStart(long start, long size) {
				recorder.mRequestSize = (int) size;
			}

			@Override
			public void onEnd(int status, long end, long size) {
				recorder.mSysCode = status;
				recorder.mRequestStop = end;
				recorder.mResponseSize = (int) size;
			}
		};

		recorder.mRequestStart = System.currentTimeMillis();

		AMRequestBody requestBody = BitmapMultipartBuilder.makePostImageRequestBody(params, bitmapMultiparts, quality);

		AMRequest.Builder tmpBuilder = new AMRequest.Builder().post(requestBody).url(urlString).tag(requestId).shouldCache(false);

		if (!TextUtils.isEmpty(recorder.mAuthority)) {
			tmpBuilder.addHeader("Host", recorder.mAuthority);
		}

		final AMRequest request = tmpBuilder.build();

		getExecutor().enqueueTyped(requestId, request, clz, new AMCallback<T>() {
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				mResponseHandler.handleErrorResponse(null, errorCode, errorMsg, showToast, callback, recorder);
			}

			@Override
			public void onResponse(T t) {
				mResponseHandler.handleResponse(t, showToast, callback, recorder, handleTokenExpire);
			}
		}, listener, false);

		return requestId;

	}

	/**
	 * 发送异步图片POST 请求，返回字符串
	 * 
	 * @param url
	 *            地址
	 * @param title
	 *            标题
	 * @param bitmap
	 *            图片数据
	 * @param quality
	 *            图片质量
	 * @param callback
	 *            回调
	 * @param handleTokenExpire
	 *            是否处理TokenExpire
	 * @return 请求ID
	 */
	@Deprecated
	public int postImage(final String url, String title, final Bitmap bitmap, int quality, final boolean showToast, final UnpackUICallback callback,
			final boolean handleTokenExpire) {
		final NetworkEvent recorder = new NetworkEvent();

		Map<String, String> params = new HashMap<String, String>();
		if (mUseJson && DEBUG) {
			params.put("_json", "1");
		}
		final String urlString = getUrlWithQueryString(url, params, true, recorder, true);

		int requestId = getExecutor().generateRequestId();

		AMRequestListener listener = new AMRequestListener() {

			@Override
			public void onStart(long start, long size) {
				recorder.mRequestSize = (int) size;
			}

			@Override
			public void onEnd(int status, long end, long size) {
				recorder.mSysCode = status;
				recorder.mRequestStop = end;
				recorder.mResponseSize = (int) size;
			}
		};

		recorder.mRequestStart = System.currentTimeMillis();

		BitmapMultipart mulpartBitmap = BitmapMultipartBuilder.makeBitmapMultipart(title, bitmap);
		List<BitmapMultipart> mulpartBitmaps = new ArrayList<BitmapMultipart>(1);
		if (mulpartBitmap != null) {
			mulpartBitmaps.add(mulpartBitmap);
		}
		AMRequestBody requestBody = BitmapMultipartBuilder.makePostImageRequestBody(params, mulpartBitmaps, quality);

		AMRequest.Builder tmpBuilder = new AMRequest.Builder().post(requestBody).url(urlString).tag(requestId).shouldCache(false);

		if (!TextUtils.isEmpty(recorder.mAuthority)) {
			tmpBuilder.addHeader("Host", recorder.mAuthority);
		}

		final AMRequest request = tmpBuilder.build();

		// Same unpack handling as the deprecated string POST, but the return value of
		// handleUnpackResponse is ignored, so no resend happens.
		getExecutor().enqueueString(requestId, request, new AMCallback<String>() {
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				mResponseHandler.handleErrorResponse(null, errorCode, errorMsg, showToast, callback, recorder);
			}

			@Override
			public void onResponse(String response) {
				// 2 真正处理
				mResponseHandler.handleUnpackResponse(response, showToast, callback, recorder, handleTokenExpire);
			}
		}, listener, false);
		return requestId;
	}
	  
	/**
	 * json content post
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public int postJsonContent(String url, JSONObject params) {
		// Sends the JSON to the URL exactly as given: no signing, no system params, no DNS swap,
		// no recorder. The returned value is the ID used as the request's tag.
		int requestId = getExecutor().generateRequestId();
		String postContent = "";
		// A null JSONObject sends an empty body with the application/json type.
		if (params == null) {
			postContent = "";
		} else {
			postContent = params.toString();
		}
		
 
		AMMediaType mediaType = AMMediaType.parse("application/json");
		AMRequestBody body = AMRequestBody.create(mediaType, postContent);
		
		AMRequest.Builder tmpBuilder = new AMRequest.Builder().post(body).url(url).tag(requestId).shouldCache(false);
		final AMRequest request = tmpBuilder.build();

		getExecutor().enqueueJsonRequest(request, new AMCallback<JSONObject>() {

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				
			}

			@Override
			public void onResponse(JSONObject response) {
				
			}
			
		});
		
		return requestId;
	}

	//post 字节数据
	public int postForByte(String url, Map<String, String> params, final Callback<byte[]> callback) {
		final NetworkEvent event = new NetworkEvent();
		if (mUseJson && DEBUG) {
			if (params == null) {
				params = new HashMap<String, String>();
			}
			params.put("_json", "1");
		}

		// 不带参数的url
		final String urlString = getUrlWithQueryString(url, params, true, event, true);
		int requestId = getExecutor().generateRequestId();

		AMMediaType mediaType = AMMediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
		String postContent = "";
		if (params != null && params.size() > 0) {
			postContent = Utils.encodeParameters(params, "UTF-8");
		}
		AMRequestBody body = AMRequestBody.create(mediaType, postContent);
		
		AMRequest.Builder tmpBuilder = new AMRequest.Builder().post(body).url(urlString).tag(requestId).shouldCache(false);

		if (!TextUtils.isEmpty(event.mAuthority)) {
			tmpBuilder.addHeader("Host", event.mAuthority);
		}

		final AMRequest request = tmpBuilder.build();
		event.mRequestStart = System.currentTimeMillis();
		// The request is tagged with requestId, which is also the returned value, but the ID is
		// not passed to enqueueByte itself.
		getExecutor().enqueueByte(request, new AMCallback<byte[]>() {
			
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				event.mSysCode = errorCode;
				event.mRequestStop = System.currentTimeMillis();
				// Errors are reported with showToast=false, so this path never asks for a toast.
				mResponseHandler.handleErrorResponse(null, errorCode, errorMsg, false, callback, event);
			}
			
			@Override
			public void onResponse(byte[] response) {
				event.mSysCode = HttpStatus.SC_OK;
				event.mRequestStop = System.currentTimeMillis();
				// Success is logged as HTTP 200 in the event and reported to stats with code 0 and
				// an empty message, then the raw bytes go to the callback without any status
				// check.
				mResponseHandler.stats(event, 0, "");
				
				if (callback != null) {
					callback.onSuccess(response);
				}
			}
		}, null);
		
		return requestId;
	}
	
	 
	/**
	 * Null arguments become empty strings, so the checksum, the system-params helper and the error
	 * texts never receive null.
	 */
	public void setApp(String key, String secret, String netErrorMsg, String serverErrorMsg) {
		mApp = (key == null ? "" : key);
		mSecret = (secret == null ? "" : secret);
		mResponseHandler.setNetErrorMsg(netErrorMsg == null ? "" : netErrorMsg);
		mResponseHandler.setServerErrorMsg(serverErrorMsg == null ? "" : serverErrorMsg);
	}
	
	/**
	 * 设置用户需要带上的系统参数（防止用户丢弃）
	 * 
	 * @param extraSystemParams
	 */
	public void setExtraSystemParams(Map<String, String> extraSystemParams) {
		this.mExtraSystemParams = extraSystemParams;
	}

	/**
	 * 设置用户信息（登录后传入）
	 * 
	 * @param isLogin
	 * @param uid
	 * @param sign
	 */
	public void setUserInfo(boolean isLogin, String uid, String sign) {
		// Stored as given and used from the next signed request on; passing isLogin=false stops
		// _uid and sign being added without clearing them.
		this.mIsLogin = isLogin;
		this.mUid = uid;
		this.mSign = sign;
	}

	/**
	 * 设置刷新签名接口
	 * 
	 * @param mRefreshSignListener
	 */
	public void setOnRefreshSignListener(RefreshSignListener mRefreshSignListener) {
		this.mRefreshSignListener = mRefreshSignListener;
	}

	/**
	 * 当参数过期时需调用（通知刷新sign）
	 */
	public void refreshSign() {
		// Does nothing until a listener has been set through setOnRefreshSignListener.
		if (mRefreshSignListener != null)
			mRefreshSignListener.onRefreshSign();
	}
	 
	public void fetchIpService(String accountId, String ipServiceAuthority) {
		if (mHttpDnsManager != null) {
			// Delegates with the stored context; the resulting addresses feed replaceAuthority on
			// later requests.
			mHttpDnsManager.fetchIpService(mContext, accountId, ipServiceAuthority);
		}
	}
	
	/**
	 * Delegates to the DNS manager.
	 */
	public void updateDns(String originAuthorites, String updateUris, int expire) {
		if (mHttpDnsManager != null) {
			mHttpDnsManager.updateDns(originAuthorites, updateUris, expire);
		}
	}
	
	public String getCurrentAuthorities() {
		if (mHttpDnsManager != null) {
			return mHttpDnsManager.getCurrentAuthorities();
		}
		// Returns an empty string if the DNS manager is absent.
		return "";
	}
	
	/**
	 * 设置网络状态刷新时间间隔
	 * 
	 * @param interval
	 */
	public void setMonitorInterval(long interval) {
		// Only the trigger's interval changes; the trigger instance is the one also given to the
		// response handler.
		if (mMonitorTrigger != null) {
			mMonitorTrigger.setMonitorInterval(interval);
		}
	}
}
