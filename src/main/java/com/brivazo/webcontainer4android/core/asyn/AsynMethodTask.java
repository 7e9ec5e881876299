/*
 * A task that, when executed, looks up a method on the receiver by name alone through MethodUtil
 * and invokes it reflectively with the stored arguments.
 */
package com.brivazo.webcontainer4android.core.asyn;

import com.brivazo.webcontainer4android.core.util.StringUtil;

import java.lang.reflect.Method;

public class AsynMethodTask extends AbstractTask {
	private Object receiver;
	private String methodName;
	private Object[] parameters;

	public AsynMethodTask(String id, Object receiver, String methodName,
			Object[] parameters) {
		super(id);
		this.receiver = receiver;
		this.methodName = methodName;
		this.parameters = parameters;
	}

	@Override
	public Object execute() throws Exception {
		Method method = MethodUtil.getMethod(receiver, methodName, parameters);
		// A missing method yields null instead of an exception, and Request then reports that null
		// result as an error.
		return method != null ? method.invoke(receiver, parameters) : null;
	}

	/**
	 * Assigns a fresh GUID as the id; the varargs are the argument values later passed to invoke,
	 * not types.
	 */
	public static AsynMethodTask create(Object receiver, String methodName,
			Object... parameterTypes) {
		return new AsynMethodTask(StringUtil.newGuid(), receiver, methodName,
				parameterTypes);
	}
}
