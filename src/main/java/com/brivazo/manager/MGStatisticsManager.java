package com.brivazo.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the analytics events share, set by the screens: "current_url" (the page shown) and
 * "referUrl" (the page before it). An unset value reads as "".
 */
public class MGStatisticsManager {
	private static final MGStatisticsManager instance = new MGStatisticsManager();
	private final Map<String, String> values = new HashMap<String, String>();

	public static MGStatisticsManager getInstance() {
		return instance;
	}

	public synchronized String get(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public synchronized void put(String key, String value) {
		values.put(key, value);
	}
}
