/*
 * Result bundle handed to a Callback, exposing the outcome status, the task's return value and the
 * parameters of the originating request through getters only.
 */
package com.brivazo.webcontainer4android.core.asyn;

public class CallbackResult {
	public enum Status {
		SUCCESS, FAIL, CANCEL
	};

	// 请求结果
	private Status status;
	// 返回结果
	private Object result;
	// 请求参数
	private Object[] requestParams;

	public CallbackResult(Status status, Object result, Object[] requestParams) {
		super();
		this.status = status;
		this.result = result;
		this.requestParams = requestParams;
	}

	public Status getStatus() {
		return status;
	}

	public Object getResult() {
		return result;
	}

	public Object[] getRequestParameters() {
		return requestParams;
	}
}
