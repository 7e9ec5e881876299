/*
 * Finds a declared method by name on a receiver's class. Each class's declared-method array is
 * cached in a shared static map keyed by class name, so reflection over a class happens once.
 */
package com.brivazo.webcontainer4android.core.asyn;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MethodUtil {
	public static Map<String, Method[]> methodDictionary = new HashMap<String, Method[]>();

	public static Method getMethod(Object receiver, String methodName,
			Object[] parameters) {
		Method[] methods;
		String className = receiver.getClass().getName();
		if (methodDictionary.containsKey(className)) {
			methods = methodDictionary.get(className);
		} else {
			// 缓存方法，这里不管重载的问题，只支持一个方法一个名字
			methods = receiver.getClass().getDeclaredMethods();
			methodDictionary.put(className, methods);
		}
		// 根据名字获取方法
		Method method = null;
		if (methods != null) {
			for (Method m : methods) {
				// parameters is not consulted; the first name match in array order wins.
				if (m.getName().compareTo(methodName) == 0) {
					method = m;
					break;
				}
			}
		}
		return method;
	}
}
