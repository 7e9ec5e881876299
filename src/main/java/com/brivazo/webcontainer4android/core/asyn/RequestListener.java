/*
 * Receives a task's outcome by task id: cancelled, result or error.
 */
package com.brivazo.webcontainer4android.core.asyn;

public interface RequestListener {
	void onCancel(String id);

	void onReuslt(Object result, String id);

	void onError(String id, Exception e);
}
