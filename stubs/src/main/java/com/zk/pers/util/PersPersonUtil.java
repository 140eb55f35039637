// Stand-in for the host platform: personnel helpers.
package com.zk.pers.util;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PersPersonUtil {

	/** A regular person pin: not blank. */
	public static boolean isPersonPin(String pin) {
		return StringUtils.isNotBlank(pin);
	}

	/** Calls target.methodName(map). */
	public static void invokeMethod(Object target, String methodName, Map<String, Object> map) {
		try {
			target.getClass().getMethod(methodName, Map.class).invoke(target, map);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
