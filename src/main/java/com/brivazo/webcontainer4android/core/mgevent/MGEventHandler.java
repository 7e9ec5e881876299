package com.brivazo.webcontainer4android.core.mgevent;

import java.lang.reflect.Method;

/**
 * Calls the named one-argument method (MGEventParam) of a receiver, found in its class or any
 * superclass. Two handlers of the same receiver and method are equal, so a new handler unregisters
 * the one registered before.
 */
public class MGEventHandler {
	private final Object receiver;
	private final String method;

	public MGEventHandler(Object receiver, String method) {
		this.receiver = receiver;
		this.method = method;
	}

	public Object handle(MGEventParam param) throws Exception {
		for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterTypes().length == 1) {
					m.setAccessible(true);
					return m.invoke(receiver, param);
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MGEventHandler && ((MGEventHandler) o).receiver == receiver
				&& method.equals(((MGEventHandler) o).method);
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(receiver) * 31 + method.hashCode();
	}
}
