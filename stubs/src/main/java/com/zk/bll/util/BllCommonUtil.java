// Stand-in for the host platform: common helpers of the business layer.
package com.zk.bll.util;

import java.util.ArrayList;
import java.util.List;

public class BllCommonUtil {

	/** "1,2,3" to {1,2,3}; blank parts are skipped. */
	public static Integer[] strToIntegerArray(String ids) {
		List<Integer> list = new ArrayList<>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (!id.trim().isEmpty()) {
					list.add(Integer.valueOf(id.trim()));
				}
			}
		}
		return list.toArray(new Integer[0]);
	}
}
