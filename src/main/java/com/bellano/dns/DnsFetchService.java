/*
 * Keeps a per-network cache of IP addresses for host names and gives the chosen address to the
 * shared API client through updateDns. A get-IP request first uses a cached address for the
 * current network. If there is none, it installs a stale or built-in address, picks an IP-service
 * address, fetches fresh DNS data from it and merges that data into NetworkAuthorityIpData. The
 * merged data is written to ip_service.json in the app cache directory. Then the requested host's
 * addresses are speed-tested one at a time: slow ones are evicted, speeds are recorded and posted
 * as feedback, the cache is rewritten, and the fastest address is installed. All of this runs on
 * the IntentService worker thread and blocks for up to 3 s per tested address.
 */
package com.bellano.dns;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bellano.api.BaseApi;
import com.bellano.dns.IpServiceData.DnsData;
import com.bellano.dns.NetworkAuthorityIpData.TimeoutIpData;
import com.bellano.dns.NetworkAuthorityIpData.TimeoutIpListData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intents are queued and handled one at a time, so two requests never run against the cache file
 * at once from this service.
 */
public class DnsFetchService extends IntentService {
	private static final String LOG_TAG = "DNS_DnsFetchService";

	private static final String IP_SERVICE_FILENAME = "ip_service.json";

	public static final String ACTION_GET_IP = "DnsFetchService_action_get_ip";
	public static final String ACTION_RETRY = "DnsFetchService_action_retry";

	public static final String EXTRA_AUTHORITY = "DnsFetchService_extra_authority";
	public static final String EXTRA_IP_SERVICE_AUTHORITY = "DnsFetchService_extra_ip_service_authority";

	public static final String IP_SERVICE_AUTHORITY = "ipservice.dnsapp.example";
	public static final String EXTRA_IP_ADDRESS = "DnsFetchService_extra_ip_address";

	/**
	 * Built-in fallback addresses that lookupInternalIpAddress picks from by network type and
	 * carrier number.
	 */
	private static final String[] CHINA_TELECOM_IP = new String[] {
			"203.0.113.28", "203.0.113.29", "203.0.113.32", "203.0.113.33",
			"203.0.113.35", "203.0.113.36", "203.0.113.37", "203.0.113.38" };

	private static final String[] CHINA_UNICOM_IP = new String[] {
			"203.0.113.133", "203.0.113.135", "203.0.113.136", "203.0.113.137" };

	/**
	 * This is the same array object as the first list, so cellular carrier numbers 0 and 2 pick
	 * from identical addresses.
	 */
	private static final String[] CHINA_MOBILE_IP = CHINA_TELECOM_IP;

	/**
	 * This is the same array object as the second list, so Wi-Fi and cellular carrier number 1
	 * share addresses.
	 */
	private static final String[] WIFI_IP = CHINA_UNICOM_IP;

	/**
	 * Built-in IP-service hosts, used only when the cache yields no speed-tested IP-service
	 * address.
	 */
	private static final String[] IP_SERVICE_IP = new String[] {
			"203.0.113.53", "203.0.113.153",
			"203.0.113.56", "203.0.113.156",
			"203.0.113.57", "203.0.113.157" };

	public DnsFetchService() {
		super("DnsFetchService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_GET_IP.equals(action)) {
				handleGetIpAction(intent);
			} else if (ACTION_RETRY.equals(action)) {
				handleRetryAction(intent);
			}
		}
	}

	private String lookupInternalIpServiceIpAddress() {
		// TODO select correct internal IP service IP by region
		Random random = new Random();
		// Picks a uniform index from 0 to 5; each call creates a new Random.
		int index = random.nextInt(IP_SERVICE_IP.length);
		return pointedAt(IP_SERVICE_IP[index]);
	}

	/**
	 * Where the fixed addresses above are sent: the system property bellano.dns.fixed_ip, when set,
	 * names one address that stands for all of them (e.g. this machine in a test run).
	 */
	private static String pointedAt(String ip) {
		// A null pick stays null, so the property only replaces real picks; with the property
		// unset the address comes back unchanged.
		return ip == null ? null : System.getProperty("bellano.dns.fixed_ip", ip);
	}

	/**
	 * Speed-tests the cached IP-service addresses for the current network and pairs the fastest
	 * with that list's timeout. The address is null when none answered in time. As a side effect,
	 * it posts feedback and rewrites the cache file.
	 */
	private TimeoutIpData getCachedIpServiceIpAddress(final NetworkAuthorityIpData naid) {
		TimeoutIpData data = null;
		if (naid == null) {
			return data;
		}

		NetworkStateHelper helper = NetworkStateHelper.getInstance(DnsFetchService.this);
		helper.processNetwork();
		String network = helper.isWifi ? "wifi" : "cellular";
		// The carrier is reported only on cellular; on Wi-Fi it is empty.
		String carrier = helper.isCellular ? helper.carrierName : "";

		TimeoutIpListData ipListData = naid.getIpList(network, IP_SERVICE_AUTHORITY);

		final List<String> speedIps = ipListData.ipAddressList;
		String ipAddress = blockSpeedTest(naid, network, carrier, IP_SERVICE_AUTHORITY,
				speedIps);

		data = new TimeoutIpData(ipAddress,
				ipListData.timeout);

		return data;
	}

	/**
	 * Never returns null: a missing or unparsable file yields an empty cache, so callers can
	 * insert into it directly.
	 */
	private NetworkAuthorityIpData loadLocalCache() {
		NetworkAuthorityIpData naid = readNetworkAuthorityIpData(DnsFetchService.this);
		if (naid == null) {
			naid = new NetworkAuthorityIpData();
		}
		return naid;
	}

	private TimeoutIpData getCachedAvailableIpAddress(
			final NetworkAuthorityIpData naid,
			final String authority) {
		TimeoutIpData data = null;
		// An empty cache returns null, which handleGetIpAction treats as "no cached address".
		if (naid == null || naid.isEmpty()) {
			return data;
		}

		NetworkStateHelper helper = NetworkStateHelper.getInstance(DnsFetchService.this);
		helper.processNetwork();
		String network = helper.isWifi ? "wifi" : "cellular";
		data = naid.getAvailableIpAddress(network, authority);
		return data;
	}

	/**
	 * On Wi-Fi it picks from the Wi-Fi list; on cellular it maps the carrier name to a number. Any
	 * number other than 0, 1 or 2 leaves the address null, and pointedAt keeps it null.
	 */
	private String lookupInternalIpAddress() {
		String ipAddress = null;
		NetworkStateHelper helper = NetworkStateHelper.getInstance(DnsFetchService.this);
		helper.processNetwork();
		String network = helper.isWifi ? "wifi" : "cellular";
		String carrier = helper.isCellular ? helper.carrierName : "";

		Random random = new Random();
		// The network is only ever "wifi" or "cellular", so the second branch runs whenever the
		// device is not on Wi-Fi.
		if ("wifi".equals(network)) {
			int index = random.nextInt(WIFI_IP.length);
			ipAddress = WIFI_IP[index];
		} else if ("cellular".equals(network)) {
			int carrierNo = NetworkStateHelper.getCarrierNo(carrier);
			if (carrierNo == 0) {
				int index = random.nextInt(CHINA_MOBILE_IP.length);
				ipAddress = CHINA_MOBILE_IP[index];
			} else if (carrierNo == 1) {
				int index = random.nextInt(CHINA_UNICOM_IP.length);
				ipAddress = CHINA_UNICOM_IP[index];
			} else if (carrierNo == 2) {
				int index = random.nextInt(CHINA_TELECOM_IP.length);
				ipAddress = CHINA_TELECOM_IP[index];
			}
		}

		return pointedAt(ipAddress);
	}

	private void handleGetIpAction(final Intent intent) {
		String authority = intent.getStringExtra(EXTRA_AUTHORITY);

		NetworkAuthorityIpData naid = loadLocalCache();
		TimeoutIpData ipData = getCachedAvailableIpAddress(naid, authority);
		String cachedIpAddress = null;
		int cachedTimeout = 0;
		if (ipData != null) {
			cachedIpAddress = ipData.ipAddress;
			cachedTimeout = ipData.timeout;
		}

		// Both a positive timeout and an address are needed for a fresh hit. For example, an
		// address with timeout 0 falls to the else branch: it is installed with 60 * 60 = 3600
		// while a refresh is fetched.
		if (cachedTimeout > 0 && !TextUtils.isEmpty(cachedIpAddress)) {

			Log.d(LOG_TAG, "get cached non-timeout IP = " + cachedIpAddress
					+ " timeout = " + cachedTimeout
					+ " for authority = " + authority);

			// A fresh hit ends here, with no speed test and no IP-service request.
			BaseApi.getInstance().updateDns(authority, cachedIpAddress, cachedTimeout);

		} else {

			String retIpAddress = null;
			// A stale cached address is preferred over the built-in lists, so the host keeps
			// resolving while the refresh runs.
			if (!TextUtils.isEmpty(cachedIpAddress)) {
				Log.d(LOG_TAG, "get cached timeout IP = " + cachedIpAddress
						+ " timeout = " + cachedTimeout
						+ " for authority = " + authority);
				BaseApi.getInstance().updateDns(authority, cachedIpAddress, 60 * 60);
			} else {
				// This may be null for an unrecognised carrier, in which case no mapping is
				// installed for the host.
				retIpAddress = lookupInternalIpAddress();
				if (!TextUtils.isEmpty(retIpAddress)) {
					Log.d(LOG_TAG, "get internal IP = " + retIpAddress
							+ " timeout = " + cachedTimeout
							+ " for authority = " + authority);
					BaseApi.getInstance().updateDns(authority, retIpAddress, 60 * 60);
				}
			}

			// 解决IP service的IP更新问题

			TimeoutIpData ipServiceIpData = getCachedIpServiceIpAddress(naid);
			// The lookup above has already blocked on speed tests; a null address means no cached
			// IP-service host answered.
			final String ipServiceIP = ipServiceIpData == null ? null : ipServiceIpData.ipAddress;

			String urlString;
			if (!TextUtils.isEmpty(ipServiceIP)) {
				retIpAddress = ipServiceIP;
				cachedTimeout = ipServiceIpData.timeout;
				// The IP-service host name is mapped too, so later requests addressed to it
				// resolve to the tested address.
				BaseApi.getInstance().updateDns(IP_SERVICE_AUTHORITY, retIpAddress, cachedTimeout);
				urlString = "http://" + retIpAddress + "/ipservice";
			} else {
				retIpAddress = lookupInternalIpServiceIpAddress();
				BaseApi.getInstance().updateDns(IP_SERVICE_AUTHORITY, retIpAddress, 60 * 60);
				urlString = "http://" + retIpAddress + "/ipservice";
			}

			// TODO : 当前网络没有ip service的IP，应该优先通过老IP获取一下IP
			// service的最新IP

			Log.d(LOG_TAG, "fetch IP service urlString = " + urlString);

			// The requested host is sent as the domains parameter; its fresh addresses are tested
			// after the response is merged.
			fetchIpService(naid, urlString, authority);
		}
	}

	/**
	 * 对授权主机的缓存IP重新测速，并更新为最快的IP
	 * 
	 * @param intent
	 */
	private void handleRetryAction(final Intent intent) {
		String authority = intent.getStringExtra(EXTRA_AUTHORITY);

		NetworkAuthorityIpData naid = loadLocalCache();
		if (naid == null) {
			return;
		}

		// Without a host name there is nothing to look up or test.
		if (TextUtils.isEmpty(authority)) {
			return;
		}
		NetworkStateHelper helper = NetworkStateHelper.getInstance(DnsFetchService.this);
		helper.processNetwork();
		String network = helper.isWifi ? "wifi" : "cellular";
		String carrier = helper.isCellular ? helper.carrierName : "";

		TimeoutIpListData ipListData = naid.getIpList(network, authority);
		final List<String> speedIps = ipListData.ipAddressList;

		// blockSpeedTest also posts feedback and rewrites the cache; only a non-empty fastest
		// address replaces the host's mapping.
		String ipAddress = blockSpeedTest(naid, network, carrier, authority, speedIps);
		if (!TextUtils.isEmpty(ipAddress)) {
			BaseApi.getInstance().updateDns(authority, ipAddress, ipListData.timeout);
		}
	}

	/**
	 * authorities may be a comma-separated list. The full string goes to the service, but only the
	 * first entry is speed-tested afterwards.
	 */
	private void fetchIpService(final NetworkAuthorityIpData naid,
			final String urlString, final String authorities) {
		Log.d("THREAD_TEST", "DnsFetchService#fetchIpService() on thread [" + Thread.currentThread().getId() + "]");

		NetworkStateHelper helper = NetworkStateHelper.getInstance(DnsFetchService.this);
		helper.processNetwork();
		String network = helper.isWifi ? "wifi" : "cellular";
		String carrier = helper.isCellular ? helper.carrierName : "";
		String networkClass = helper.isCellular ? helper.networkClass : "";

		Map<String, String> params = new HashMap<String, String>();
		params.put("func", "dns_resolver");
		params.put("ua", "android");
		if (!TextUtils.isEmpty(network)) {
			params.put("network", network);
		}
		if (!TextUtils.isEmpty(carrier)) {
			// The carrier name is converted together with the network class before sending; it is
			// skipped on Wi-Fi, where the carrier is empty.
			carrier = NetworkStateHelper.getCustomCarrierName(carrier, networkClass);
			params.put("carrier", carrier);
		}
		if (!TextUtils.isEmpty(authorities)) {
			params.put("domains", authorities);
		}

		String authority = "";
		if (!TextUtils.isEmpty(authorities)) {
			if (authorities.contains(",")) {
				// For example, "a.example,b.example" requests both domains but tests only
				// a.example.
				authority = authorities.split(",")[0];
			} else {
				authority = authorities;
			}
		}

		// With no usable host the request is never sent.
		if (TextUtils.isEmpty(authority)) {
			return;
		}

		Map<String, String> systemParams = BaseApi.getInstance().getSystemParams();
		// Device id and version are added only when "_did" is present; version is copied even if
		// absent from the map.
		if (systemParams != null && systemParams.containsKey("_did")) {
			params.put("did", systemParams.get("_did"));
			params.put("version", systemParams.get("_version"));
		}

		IpServiceData ipServiceData = null;
		try {

			// 30L is passed as the request timeout. Every exception is logged and swallowed,
			// leaving the result null.
			ipServiceData = BaseApi.getInstance().getWithoutSystemParams(
					urlString, params, IpServiceData.class, 30L);

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A failed or rejected response leaves the cache file and the mappings untouched.
		if (BaseApi.checkData(ipServiceData)) {
			NetworkAuthorityIpData localNaid = naid == null ? new NetworkAuthorityIpData() : naid;
			long now = System.currentTimeMillis();
			IpServiceData.Result result = ipServiceData.getResult();

			List<DnsData> ipServices = result.getDns();
			insertDnsDomains(localNaid, ipServices, now, network);

			List<String> ips = result.getIpService();
			// Port 0 means no suffix; for example, 8080 becomes ":8080".
			String ipPort = result.ipservice_port == 0 ? "" : (":" + result.ipservice_port);
			insertIpService(localNaid, ips, ipPort, now, network);

			// 写入IP service配置文件
			Log.d(LOG_TAG, "write naid on success");
			// The merged data is saved before speed testing, so it persists even if testing is
			// slow; the test writes the file again afterwards.
			writeNetworkAuthorityIpData(DnsFetchService.this, localNaid);

			TimeoutIpListData ipListData = localNaid.getIpList(network, authority);
			final List<String> speedIps = ipListData.ipAddressList;
			handleSpeedTestAction(localNaid, speedIps, network, carrier,
					authority, ipListData.timeout);
		}
	}

	private void insertDnsDomains(final NetworkAuthorityIpData naid,
			final List<DnsData> ipServices, final long now, final String network) {
		int countIpService = ipServices == null ? 0 : ipServices.size();
		for (int i = 0; i < countIpService; i++) {
			DnsData ipService = ipServices.get(i);
			if (ipService == null) {
				continue;
			}

			// A non-positive timeout falls back to 60 * 60; maxItems is passed through unchanged.
			int timeout = ipService.timeout <= 0 ? (60 * 60) : ipService.timeout;
			int maxItems = ipService.maxItems;
			String domain = ipService.domain;
			List<String> ips = ipService.getIps();
			for (String ipAddress : ips) {
				// New entries start with speed 0 until a speed test records a real value.
				naid.insertIpAddress(network, domain, ipAddress, 0, timeout, now, maxItems);
			}
		}
	}

	private void insertIpService(final NetworkAuthorityIpData naid,
			final List<String> ips, final String ipPort,
			final long now, final String network) {
		int countIpService = ips == null ? 0 : ips.size();
		for (int i = 0; i < countIpService; i++) {
			String ipAddress = ips.get(i);
			if (TextUtils.isEmpty(ipAddress)) {
				continue;
			}

			String ipServiceAuthority = IP_SERVICE_AUTHORITY;
			if (!TextUtils.isEmpty(ipPort)) {
				// The stored entry becomes, for example, "a.b.c.d:8080". blockSpeedTest then tests
				// it with that suffix, and updateIpSpeedFeedback strips it for feedback.
				ipAddress += ipPort;
			}

			int timeout = 60 * 60;
			// IP-service entries always get a one-hour timeout and a maxItems of 6.
			int maxItems = 6;
			naid.insertIpAddress(network, ipServiceAuthority, ipAddress, 0, timeout, now, maxItems);
		}
	}

	private void updateIpSpeedFeedback(final NetworkAuthorityIpData naid,
			final FeedbackData fb, final String network,
			final String currentAuthority,
			final String ipAddress, final int speed) {
		Log.d("THREAD_TEST", "DnsFetchService#updateIpSpeedFeedback() on thread [" + Thread.currentThread().getId() + "]");

		// 超时的IP被移除，其余IP记录测速结果
		if (speed >= 3000) {
			// blockSpeedTest leaves the speed at 3000 when a test fails, times out or returns no
			// address, so those addresses are removed here.
			naid.evictIp(network, currentAuthority, ipAddress);
		} else {
			naid.updateIpSpeed(network, currentAuthority, ipAddress, speed);
		}
		if (!TextUtils.isEmpty(ipAddress)) {
			String ip = ipAddress;
			// The port is stripped so feedback is keyed by bare address; for example,
			// "a.b.c.d:8080" is recorded as "a.b.c.d". A repeated address overwrites the earlier
			// entry.
			if (ipAddress.contains(":")) {
				int indexOfColon = ipAddress.indexOf(":");
				String ipWithoutPort = ipAddress.substring(0, indexOfColon);
				ip = ipWithoutPort;
			}
			fb.ipsTimeout.put(ip, String.valueOf(speed));
		}
	}

	/**
	 * Serialises the feedback with Gson and reparses it as a JSONObject. If that fails, nothing is
	 * posted, but the cache is still written below.
	 */
	private void postIpSpeedFeedback(final NetworkAuthorityIpData naid,
			final FeedbackData fb) {
		Log.d("THREAD_TEST", "DnsFetchService#postIpSpeedFeedback() on thread [" + Thread.currentThread().getId() + "]");
		JSONObject jsonFb = null;
		try {
			// 将FeedbackData转换为JSONObject发送到服务器
			Gson gson = new Gson();
			String fbString = gson.toJson(fb);
			jsonFb = new JSONObject(fbString);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (jsonFb != null) {

			String urlString;

			String paramDid = "";
			Map<String, String> systemParams = BaseApi.getInstance().getSystemParams();
			if (systemParams != null && systemParams.containsKey("_did")) {
				String did = systemParams.get("_did");
				String version = systemParams.get("_version");
				if (!TextUtils.isEmpty(did)) {
					// The feedback URL already has a query string, so these pieces start with "&",
					// for example "&did=X&version=Y".
					paramDid += "&did=" + did;
				}
				if (!TextUtils.isEmpty(version)) {
					paramDid += "&version=" + version;
				}
			}

			if (TextUtils.isEmpty(paramDid)) {
				urlString = FEEDBACK_URL_STRING;
			} else {
				urlString = FEEDBACK_URL_STRING + paramDid;
			}
			BaseApi.getInstance().postJsonContent(urlString, jsonFb);
		}

		// The cache is saved whether or not the feedback was posted, so evictions and speeds
		// survive a failed post.
		writeNetworkAuthorityIpData(DnsFetchService.this, naid);
	}

	/**
	 * 测试IP的可用性、速度
	 * 顺便将测试的数据发送到Feedback
	 * 并且更新naid的到最内存
	 * 
	 * @param naid
	 * @param speedIps
	 * @param network
	 * @param carrier
	 * @param authority
	 * @param timeout
	 */
	private void handleSpeedTestAction(final NetworkAuthorityIpData naid,
			final List<String> speedIps, final String network,
			final String carrier, final String authority, final int timeout) {
		// A run where no address answers leaves the existing mapping for the host in place.
		String ipAddress = blockSpeedTest(naid, network, carrier, authority, speedIps);
		if (!TextUtils.isEmpty(ipAddress)) {
			BaseApi.getInstance().updateDns(authority, ipAddress, timeout);
		}
	}

	/**
	 * 请不要在MainThread执行喔
	 * 
	 * @param naid
	 * @param network
	 * @param carrier
	 * @param authority
	 * @param speedIps
	 * @return
	 */
	private String blockSpeedTest(final NetworkAuthorityIpData naid,
			final String network, final String carrier,
			final String authority, final List<String> speedIps) {
		// A single worker runs the tests one after another; each result is waited for before the
		// next task is submitted.
		ExecutorService es = Executors.newSingleThreadExecutor();

		String fastestIip = null;
		// Starting at 6000 lets the first answering address below that value become the fastest.
		int fastestSpeed = 6000;

		final FeedbackData feedbackData = new FeedbackData();
		feedbackData.network = network;
		feedbackData.carrier = carrier;

		int countIadress = speedIps == null ? 0 : speedIps.size();
		for (int i = 0; i < countIadress; i++) {
			final String ipAddress = speedIps.get(i);
			if (TextUtils.isEmpty(ipAddress)) {
				continue;
			}

			SpeedTestFuture stf = SpeedTestFuture.newFuture();
			SpeedTestTask stt;
			// The IP-service host is tested by address with port 80 and 3000 ms. Other hosts are
			// tested through a URL ending in /ipavailable.html together with the host name.
			if (IP_SERVICE_AUTHORITY.equalsIgnoreCase(authority)) {
				stt = new SpeedTestTask(ipAddress, 80, 3000, stf, stf);
			} else {
				stt = new SpeedTestTask("http://" + ipAddress + "/ipavailable.html",
						authority, ipAddress, 3000, stf, stf);
			}
			stf.setTask(stt);
			es.execute(stt);

			SpeedTestResult result = null;
			// This default marks failures: an address that errors or times out is recorded as 3000
			// and then evicted.
			int speed = 3000;
			try {
				// Blocks up to 3000 ms per address; for example, four silent addresses cost about
				// 12 s.
				result = stf.get(3000L, TimeUnit.MILLISECONDS);
				// A result without an address counts as a failure and keeps the speed at 3000.
				if (result != null && !TextUtils.isEmpty(result.ipAddress)) {
					speed = result.speed;
					if (speed < fastestSpeed) {
						fastestIip = ipAddress;
						fastestSpeed = speed;
					}
				}
			} catch (InterruptedException e) {
				Log.d(LOG_TAG, e.toString());
			} catch (ExecutionException e) {
				Log.d(LOG_TAG, e.toString());
			} catch (TimeoutException e) {
				Log.d(LOG_TAG, e.toString());
			}

			updateIpSpeedFeedback(naid, feedbackData, network, authority, ipAddress, speed);
		}
		// shutdown only stops new submissions; it does not interrupt a task still running after
		// its wait expired.
		es.shutdown();
		// Feedback and the cache write happen only when the list had entries; selectIP is "" when
		// none answered.
		if (countIadress > 0) {
			feedbackData.selectIP = fastestIip == null ? "" : fastestIip;
			postIpSpeedFeedback(naid, feedbackData);
		}
		return fastestIip;
	}

	/**
	 * 读取ip_service.json文件，如果文件不存在或读取失败，则返回null
	 * 
	 * @param context
	 * @return
	 */
	private NetworkAuthorityIpData readNetworkAuthorityIpData(Context context) {
		Log.d("THREAD_TEST", "DnsFetchService#readNetworkAuthorityIpData() on thread [" + Thread.currentThread().getId() + "]");
		NetworkAuthorityIpData naid = null;
		File cacheDir = context.getCacheDir();
		File ipServiceFile = new File(cacheDir, IP_SERVICE_FILENAME);

		// A missing file returns null, and loadLocalCache turns that into an empty cache.
		if (!ipServiceFile.exists()) {
			return naid;
		}

		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(ipServiceFile));
			final byte[] buf = new byte[512];
			StringBuilder sb = new StringBuilder(buf.length);

			int len;
			// Reads 512-byte chunks and decodes each as UTF-8 into one JSON string.
			while ((len = is.read(buf)) != -1) {
				if (len < 0) {
					len = 0;
				} else if (len > buf.length) {
					len = buf.length;
				}
				sb.append(new String(buf, 0, len, Charset.forName("utf-8")));
			}

			// 将json字符串转换为NetworkAuthorityIpData
			Gson gson = new Gson();
			String naidString = sb.toString();
			// A parse or read failure is logged and leaves naid null.
			naid = gson.fromJson(naidString, NetworkAuthorityIpData.class);

		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					// Close errors are ignored because the data has already been read or
					// abandoned.
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return naid;
	}

	private void writeNetworkAuthorityIpData(Context context, NetworkAuthorityIpData naid) {
		Log.d("THREAD_TEST", "DnsFetchService#writeNetworkAuthorityIpData() on thread [" + Thread.currentThread().getId() + "]");
		OutputStream os = null;
		try {

			File cacheDir = context.getCacheDir();
			File ipServiceFile = new File(cacheDir, IP_SERVICE_FILENAME);
			// FileOutputStream truncates the existing file, so each write replaces the whole
			// cache.
			os = new BufferedOutputStream(new FileOutputStream(ipServiceFile));
			// 将NetworkAuthorityIpData写入到json文件
			Gson gson = new Gson();
			// Serialisation and writing hold the NetworkAuthorityIpData class lock, which keeps
			// them apart from any other code locking the same class object.
			synchronized (NetworkAuthorityIpData.class) {
				String naidString = gson.toJson(naid);
				os.write(naidString.getBytes(Charset.forName("utf-8")));
				os.flush();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * This already ends in a query string, which is why postIpSpeedFeedback appends its extra
	 * parameters with "&".
	 */
	private static final String FEEDBACK_URL_STRING = "http://ipservice.dnsapp.example/ipservice?func=feedback&type=serverdelay&ua=android";
}
