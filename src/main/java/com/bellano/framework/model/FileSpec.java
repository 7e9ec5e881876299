package com.bellano.framework.model;

import org.json.JSONObject;

/**
 * A code file of a site: its id, where to download it and the MD5 of its bytes.
 */
public class FileSpec {
	private final String id;
	private final String url;
	private final String md5;

	public FileSpec(JSONObject json) {
		id = json.optString("id");
		url = json.optString("url");
		md5 = json.optString("md5");
	}

	public String id() {
		return id;
	}

	public String url() {
		return url;
	}

	public String md5() {
		return md5;
	}
}
