/*
 * Declares one accessor that returns a configuration URL string, which implementers supply.
 */
package com.brivazo.webcontainer4android.core;

public interface WebComponentManagerInterface {
	String getXwalkConfigUrl();
}
