// Stand-in for the host platform: string helpers of the base module.
package com.zk.base.util;

import java.util.ArrayList;
import java.util.List;

public class BaseStringUtil {

	/** "1,2" to [1, 2]; blank parts are skipped. */
	public static List<Integer> stringToList(String ids) {
		List<Integer> list = new ArrayList<>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (!id.trim().isEmpty()) {
					list.add(Integer.valueOf(id.trim()));
				}
			}
		}
		return list;
	}
}
