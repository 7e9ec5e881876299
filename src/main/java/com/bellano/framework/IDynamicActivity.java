/*
 * Reads and replaces an activity's MyResources override.
 */
package com.bellano.framework;

public interface IDynamicActivity {
	public MyResources getOverrideResources();
	public void setOverrideResources(MyResources resources);
}
