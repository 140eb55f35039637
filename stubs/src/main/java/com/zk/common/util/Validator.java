// Stand-in for the host platform: null-or-empty checks.
package com.zk.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class Validator {

	/** True for null, blank strings and empty collections, maps, arrays and JSON values. */
	public static boolean isNull(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return o.toString().trim().isEmpty();
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		if (o instanceof JSONArray) {
			return ((JSONArray) o).length() == 0;
		}
		if (o instanceof JSONObject) {
			return ((JSONObject) o).length() == 0;
		}
		return false;
	}

	public static boolean isNotNull(Object o) {
		return !isNull(o);
	}
}
