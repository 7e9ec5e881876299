package com.brivazo.webcontainer4android.core.util;

import android.content.Context;

import com.ixronex.utils.MetaDataReader;

/**
 * The scheme of web component URLs (<scheme>://<component>...): the app's own link scheme,
 * meta-data key_app_scheme of the manifest.
 */
public class ContainerConfig {
	public static String getWebComponentScheme(Context context) {
		String scheme = MetaDataReader.readStringMetaDataFromApplication(context, "key_app_scheme");
		return scheme == null ? "" : scheme;
	}
}
