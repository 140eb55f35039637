// Stand-in for the host platform: export query building.
package com.zk.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExportUtil {

	/**
	 * Appends to baseHql (alias e) the conditions of the URL-style searchParam: entity.x=v (equal),
	 * filter:x=v (like), both for x (range from the entity value to the filter value),
	 * sortName/sortOrder (order). Values are inlined as quoted literals (callers run the HQL as it is; params stays empty).
	 */
	public static String packageHQL(String searchParam, List<String> params, String baseHql) {
		Map<String, String> from = new LinkedHashMap<>();
		Map<String, String> to = new LinkedHashMap<>();
		String sortName = null;
		String sortOrder = "asc";
		for (String pair : searchParam == null ? new String[0] : searchParam.split("&")) {
			int i = pair.indexOf('=');
			if (i <= 0) {
				continue;
			}
			String key = decode(pair.substring(0, i));
			String value = decode(pair.substring(i + 1));
			if (value.isEmpty()) {
				continue;
			}
			if ("sortName".equals(key)) {
				sortName = value;
			} else if ("sortOrder".equals(key)) {
				sortOrder = value;
			} else if (key.startsWith("entity.") && isPath(key.substring(7))) {
				from.put(key.substring(7), value);
			} else if (key.startsWith("filter:") && isPath(key.substring(7))) {
				to.put(key.substring(7), value);
			}
		}
		StringBuilder hql = new StringBuilder(baseHql);
		for (Map.Entry<String, String> en : from.entrySet()) {
			String f = en.getKey();
			String upper = to.remove(f);
			if (upper == null) {
				hql.append(" and e.").append(f).append(" = ").append(quote(en.getValue()));
			} else {
				hql.append(" and e.").append(f).append(" >= ").append(quote(en.getValue()));
				hql.append(" and e.").append(f).append(" <= ").append(quote(upper));
			}
		}
		for (Map.Entry<String, String> en : to.entrySet()) {
			hql.append(" and str(e.").append(en.getKey()).append(") like ").append(quote("%" + en.getValue() + "%"));
		}
		if (sortName != null && isPath(sortName)) {
			hql.append(" order by e.").append(sortName).append("desc".equalsIgnoreCase(sortOrder) ? " desc" : " asc");
		}
		return hql.toString();
	}

	private static boolean isPath(String s) {
		return s.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	private static String quote(String v) {
		return "'" + v.replace("'", "''") + "'";
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8").trim();
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s.trim();
		}
	}
}
