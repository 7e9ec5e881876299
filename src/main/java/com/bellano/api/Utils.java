package com.bellano.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Parameter helpers for BaseApi.
 */
final class Utils {
	private Utils() {
	}

	/**
	 * True for URLs of paged lists ("mbook" is the page cursor).
	 */
	static boolean hasMbook(String url) {
		return url != null && url.contains("mbook");
	}

	/**
	 * Null values become "".
	 */
	static void paramsNullToEmpty(Map<String, String> params) {
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					e.setValue("");
				}
			}
		}
	}

	/**
	 * k1=v1&k2=v2 with both sides URL-encoded; "" for null or empty.
	 */
	static String encodeParameters(Map<String, String> params, String encoding) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (e.getKey() == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), encoding));
				}
			} catch (UnsupportedEncodingException ex) {
				throw new RuntimeException("Encoding not supported: " + encoding, ex);
			}
		}
		return sb.toString();
	}

	/**
	 * Bytes of all keys and values.
	 */
	static long calculateMapSize(Map<String, String> params) {
		long size = 0;
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				size += e.getKey() == null ? 0 : e.getKey().getBytes().length;
				size += e.getValue() == null ? 0 : e.getValue().getBytes().length;
			}
		}
		return size;
	}
}
