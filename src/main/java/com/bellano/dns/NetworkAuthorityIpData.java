package com.bellano.dns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The addresses known for each host, per network ("wifi" or "cellular"): each with its measured
 * time (ms, 0 = not tested yet), how long it holds (seconds) and when it was given. Kept in the
 * cache file as JSON (Gson).
 */
public class NetworkAuthorityIpData {

	/** network -> host -> addresses */
	private Map<String, Map<String, List<IpItem>>> networks;

	static class IpItem {
		String ip;
		int speed;
		int timeout;
		long updateTime;

		int secondsLeft(long now) {
			return (int) Math.max(0, timeout - (now - updateTime) / 1000);
		}
	}

	/** An address and the seconds it still holds (0 once expired). */
	public static class TimeoutIpData {
		public String ipAddress;
		public int timeout;

		public TimeoutIpData(String ipAddress, int timeout) {
			this.ipAddress = ipAddress;
			this.timeout = timeout;
		}
	}

	/** A host's addresses, fastest first, and the seconds the freshest still holds. */
	public static class TimeoutIpListData {
		public List<String> ipAddressList = new ArrayList<String>();
		public int timeout;
	}

	private List<IpItem> items(String network, String authority, boolean create) {
		if (networks == null) {
			networks = new HashMap<String, Map<String, List<IpItem>>>();
		}
		Map<String, List<IpItem>> hosts = networks.get(network);
		if (hosts == null) {
			if (!create) {
				return new ArrayList<IpItem>();
			}
			hosts = new HashMap<String, List<IpItem>>();
			networks.put(network, hosts);
		}
		List<IpItem> list = hosts.get(authority);
		if (list == null) {
			list = new ArrayList<IpItem>();
			if (create) {
				hosts.put(authority, list);
			}
		}
		return list;
	}

	private static List<IpItem> bySpeed(List<IpItem> list) {
		List<IpItem> sorted = new ArrayList<IpItem>(list);
		Collections.sort(sorted, new Comparator<IpItem>() {
			@Override
			public int compare(IpItem a, IpItem b) {
				return a.speed - b.speed;
			}
		});
		return sorted;
	}

	public synchronized boolean isEmpty() {
		if (networks != null) {
			for (Map<String, List<IpItem>> hosts : networks.values()) {
				for (List<IpItem> list : hosts.values()) {
					if (!list.isEmpty()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public synchronized TimeoutIpListData getIpList(String network, String authority) {
		TimeoutIpListData data = new TimeoutIpListData();
		long now = System.currentTimeMillis();
		for (IpItem item : bySpeed(items(network, authority, false))) {
			data.ipAddressList.add(item.ip);
			data.timeout = Math.max(data.timeout, item.secondsLeft(now));
		}
		return data;
	}

	/** The fastest address of the host, or null when none is known. */
	public synchronized TimeoutIpData getAvailableIpAddress(String network, String authority) {
		List<IpItem> list = bySpeed(items(network, authority, false));
		if (list.isEmpty()) {
			return null;
		}
		IpItem best = list.get(0);
		return new TimeoutIpData(best.ip, best.secondsLeft(System.currentTimeMillis()));
	}

	/**
	 * Adds the address (or renews it when known), then drops the oldest while the host has more
	 * than maxItems (when maxItems > 0).
	 */
	public synchronized void insertIpAddress(String network, String authority, String ip, int speed,
			int timeout, long now, int maxItems) {
		List<IpItem> list = items(network, authority, true);
		IpItem item = null;
		for (IpItem i : list) {
			if (i.ip.equals(ip)) {
				item = i;
			}
		}
		if (item == null) {
			item = new IpItem();
			item.ip = ip;
			item.speed = speed;
			list.add(item);
		}
		item.timeout = timeout;
		item.updateTime = now;
		while (maxItems > 0 && list.size() > maxItems) {
			IpItem oldest = list.get(0);
			for (IpItem i : list) {
				if (i.updateTime < oldest.updateTime) {
					oldest = i;
				}
			}
			list.remove(oldest);
		}
	}

	public synchronized void evictIp(String network, String authority, String ip) {
		Iterator<IpItem> it = items(network, authority, false).iterator();
		while (it.hasNext()) {
			if (it.next().ip.equals(ip)) {
				it.remove();
			}
		}
	}

	public synchronized void updateIpSpeed(String network, String authority, String ip, int speed) {
		for (IpItem item : items(network, authority, false)) {
			if (item.ip.equals(ip)) {
				item.speed = speed;
			}
		}
	}
}
