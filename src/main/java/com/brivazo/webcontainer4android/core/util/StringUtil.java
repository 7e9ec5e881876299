package com.brivazo.webcontainer4android.core.util;

import java.util.UUID;

/**
 * String helpers.
 */
public class StringUtil {
	/**
	 * A new random id, e.g. for a task.
	 */
	public static String newGuid() {
		return UUID.randomUUID().toString();
	}
}
