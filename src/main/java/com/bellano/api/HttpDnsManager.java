package com.bellano.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The HTTP-DNS table: host to IP, each with an expiry. Off by default; when on, BaseApi sends plain
 * http requests to the IP instead of the host, and hosts with no fresh IP are handed to
 * com.bellano.dns.DnsFetchService, which answers through {@link #updateDns}.
 */
public class HttpDnsManager {
	static final String DNS_SERVICE = "com.bellano.dns.DnsFetchService";
	static final String ACTION_GET_IP = "DnsFetchService_action_get_ip";
	static final String EXTRA_AUTHORITY = "DnsFetchService_extra_authority";
	static final String EXTRA_IP_SERVICE_AUTHORITY = "DnsFetchService_extra_ip_service_authority";
	/** A host is asked for again no sooner than this after the last ask. */
	private static final long RETRY_GAP_MS = 60 * 1000L;

	private boolean mEnabled = false;
	private final Map<String, String> mIps = new HashMap<String, String>();
	private final Map<String, Long> mExpireAt = new HashMap<String, Long>();
	private final Map<String, Long> mLastAsk = new HashMap<String, Long>();
	private final Set<String> mAuthorities = new LinkedHashSet<String>();

	public boolean isHttpDnsEnabled() {
		return mEnabled;
	}

	public void switchHttpDns(boolean enable) {
		mEnabled = enable;
	}

	/**
	 * The IP for the host, or "" when there is none.
	 */
	public synchronized String queryIpAddress(String authority) {
		mAuthorities.add(authority);
		String ip = mIps.get(authority);
		return ip == null ? "" : ip;
	}

	/**
	 * Asks the DNS service for the host when its IP is missing or expired.
	 */
	public void checkDnsExpireAndRetry(Context context, String authority) {
		long now = System.currentTimeMillis();
		synchronized (this) {
			Long expire = mExpireAt.get(authority);
			Long last = mLastAsk.get(authority);
			if ((expire != null && expire > now) || (last != null && now - last < RETRY_GAP_MS)) {
				return;
			}
			mLastAsk.put(authority, now);
		}
		startDnsService(context, authority, null);
	}

	public void fetchIpService(Context context, String accountId, String ipServiceAuthority) {
		startDnsService(context, getCurrentAuthorities(), ipServiceAuthority);
	}

	private void startDnsService(Context context, String authority, String ipServiceAuthority) {
		if (context == null || TextUtils.isEmpty(authority)) {
			return;
		}
		Intent intent = new Intent(ACTION_GET_IP);
		intent.setClassName(context, DNS_SERVICE);
		intent.putExtra(EXTRA_AUTHORITY, authority);
		if (ipServiceAuthority != null) {
			intent.putExtra(EXTRA_IP_SERVICE_AUTHORITY, ipServiceAuthority);
		}
		try {
			context.startService(intent);
		} catch (Exception e) {
			// no DNS service in this build
		}
	}

	/**
	 * Sets the IP of each host in the comma-separated list (one IP for all, or one per host) for
	 * expireSec seconds.
	 */
	public synchronized void updateDns(String authorities, String ips, int expireSec) {
		if (TextUtils.isEmpty(authorities) || TextUtils.isEmpty(ips)) {
			return;
		}
		String[] hosts = authorities.split(",");
		String[] addresses = ips.split(",");
		long expireAt = System.currentTimeMillis() + expireSec * 1000L;
		for (int i = 0; i < hosts.length; i++) {
			String host = hosts[i].trim();
			mAuthorities.add(host);
			mIps.put(host, addresses[Math.min(i, addresses.length - 1)].trim());
			mExpireAt.put(host, expireAt);
		}
	}

	/**
	 * Every host seen so far, comma-separated.
	 */
	public synchronized String getCurrentAuthorities() {
		return TextUtils.join(",", mAuthorities);
	}
}
