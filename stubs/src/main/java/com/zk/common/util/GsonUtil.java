// Stand-in for the host platform: JSON (de)serialisation with Gson.
package com.zk.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

	private static final Gson GSON = new GsonBuilder().setDateFormat(EnvironmentUtil.LONG_DATE).create();

	public static String toJson(Object o) {
		return GSON.toJson(o);
	}

	public static <X> X fromJson(String json, Class<X> cls) {
		return GSON.fromJson(json, cls);
	}
}
