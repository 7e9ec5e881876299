/*
 * Names a method on a receiver object, to be called reflectively with a CallbackResult once a task
 * finishes. Equality and hashing use the method name and the receiver's class name rather than the
 * receiver instance. Two callbacks to the same method on different objects of one class therefore
 * count as equal, and collections that dedupe callbacks treat them as one.
 */
package com.brivazo.webcontainer4android.core.asyn;

import android.util.Log;

import java.lang.reflect.Method;

public class Callback {
	private Object receiver;
	private String methodName;
	private Object[] parameters;

	public Callback(Object receiver, String methodName) {
		this(receiver, methodName, null);
	}

	public Callback(Object receiver, String methodName, Object[] parameters) {
		super();
		// Logging dereferences receiver, so a null receiver throws NullPointerException here.
		Log.i(TAG, "receiver: " + receiver.getClass().getName()
				+ " methodName:" + methodName);
		// 保存参数
		this.receiver = receiver;
		this.methodName = methodName;
		this.parameters = parameters;
	}

	private static final String TAG = "CallbackObject";

	public Object execute(CallbackResult callbackResult) throws Exception {
		// The stored parameters reach the lookup, but MethodUtil matches by name only; the
		// invocation passes just the single CallbackResult.
		Method method = MethodUtil.getMethod(receiver, methodName, parameters);
		return method != null ? method.invoke(receiver, callbackResult) : null;
	}

	public Object getReceiver() {
		return receiver;
	}

	public String getMethodName() {
		return methodName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((methodName == null) ? 0 : methodName.hashCode());
		// Hashes the class name, not the instance, so that hashCode agrees with equals.
		result = prime * result + ((receiver == null) ? 0 : receiver.getClass().getName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Callback other = (Callback) obj;
		if (methodName == null) {
			if (other.methodName != null)
				return false;
		} else if (!methodName.equals(other.methodName))
			return false;
		if (receiver == null) {
			if (other.receiver != null)
				return false;
		} else if (!receiver.getClass().getName()
				.equals(other.receiver.getClass().getName()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Callback [receiver="
				+ receiver.getClass().getSimpleName() + ", methodName="
				+ methodName + "]";
	}

}
