/*
 * Declares the two calls that DynamicInvoke forwards to code loaded at run time.
 */
package com.bellano.framework.invoke;

import android.content.Context;

public interface IMethod {

    Integer test(Integer count, Integer goodCount);

    String getVersion(Context context);
}
