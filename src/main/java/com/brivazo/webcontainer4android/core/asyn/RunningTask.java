/*
 * Plain holder for an in-flight task: its id and name, the Request used to cancel it, the call's
 * parameters, a caching flag and the Callbacks to notify.
 */
package com.brivazo.webcontainer4android.core.asyn;

import java.util.List;

public class RunningTask {
	public String id;
	public String taskName;
	public Request request;
	public Boolean cacheResult;
	public Object[] requestParams;
	public List<Callback> callbacks;

	public RunningTask(String id, String taskName, Request request,
                       Boolean cacheResult, Object[] requestParams, List<Callback> callbacks) {
		super();
		this.id = id;
		this.taskName = taskName;
		this.request = request;
		this.cacheResult = cacheResult;
		this.requestParams = requestParams;
		this.callbacks = callbacks;
	}
}
