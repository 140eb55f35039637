// Stand-in for the host platform: common helpers of the business layer.
package com.zk.bll.util;

import com.zk.base.util.BaseStringUtil;

public class BllCommonUtil {

	/** "1,2,3" to {1,2,3}; blank parts are skipped. */
	public static Integer[] strToIntegerArray(String ids) {
		return BaseStringUtil.stringToList(ids).toArray(new Integer[0]);
	}
}
