package com.bellano.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dynamic site config (repo/site.txt): its code files and its fragments. Travels in intents as
 * its JSON text.
 */
public class SiteSpec implements Parcelable {
	private final String json;
	private final String id;
	private final FileSpec[] files;
	private final FragmentSpec[] fragments;

	/** Throws when the JSON has no "files" or "fragments" array. */
	public SiteSpec(JSONObject json) throws JSONException {
		this.json = json.toString();
		id = json.optString("id");
		JSONArray f = json.getJSONArray("files");
		files = new FileSpec[f.length()];
		for (int i = 0; i < files.length; i++) {
			files[i] = new FileSpec(f.getJSONObject(i));
		}
		JSONArray g = json.getJSONArray("fragments");
		fragments = new FragmentSpec[g.length()];
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = new FragmentSpec(g.getJSONObject(i));
		}
	}

	public String id() {
		return id;
	}

	public FileSpec[] files() {
		return files;
	}

	public FragmentSpec[] fragments() {
		return fragments;
	}

	/** The fragment with this id, or null. */
	public FragmentSpec getFragment(String id) {
		for (FragmentSpec f : fragments) {
			if (f.id().equals(id)) {
				return f;
			}
		}
		return null;
	}

	/** The code file with this id, or null. */
	public FileSpec getFile(String id) {
		for (FileSpec f : files) {
			if (f.id().equals(id)) {
				return f;
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json);
	}

	public static final Creator<SiteSpec> CREATOR = new Creator<SiteSpec>() {
		@Override
		public SiteSpec createFromParcel(Parcel source) {
			try {
				return new SiteSpec(new JSONObject(source.readString()));
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public SiteSpec[] newArray(int size) {
			return new SiteSpec[size];
		}
	};
}
