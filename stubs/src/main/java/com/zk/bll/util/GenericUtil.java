// Stand-in for the host platform: generic type helpers.
package com.zk.bll.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericUtil {

	/** The first type argument given to a generic superclass of clazz (e.g. the entity of a DAO). */
	public static Class<?> ClassObject(Class<?> clazz) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			Type t = c.getGenericSuperclass();
			if (t instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					return (Class<?>) arg;
				}
			}
		}
		return Object.class;
	}
}
