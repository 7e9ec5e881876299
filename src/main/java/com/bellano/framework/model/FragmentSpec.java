package com.bellano.framework.model;

import org.json.JSONObject;

/**
 * A fragment of a site: the id it is asked for by, its class name and the id of the code file
 * holding the class (empty when the app itself has it).
 */
public class FragmentSpec {
	private final String id;
	private final String name;
	private final String code;

	public FragmentSpec(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		code = json.optString("code");
	}

	public String id() {
		return id;
	}

	public String name() {
		return name;
	}

	public String code() {
		return code;
	}
}
