/*
 * One request element pairing a module id with its version, serialized to JSON for the update
 * check.
 */
package com.brivazo.webcontainer4android.core.entity;

public class PostData {
	public String id;
	public String version;
}
