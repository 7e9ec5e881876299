/*
 * Lets a class expose its DynamicFramework instance.
 */
package com.bellano.framework;

public interface IDynamciFramework {
	public DynamicFramework getDynamicFramework();
}
