// Stand-in for the host platform: installed modules (setting system.addModule).
package com.zk.auth.util;

import com.zk.common.util.PropertiesUtil;

public class AuthOperateUtil {

	public static boolean isExistInSystemModule(String module) {
		String modules = PropertiesUtil.getValue("system.addModule");
		if (modules != null && module != null) {
			for (String m : modules.split(",")) {
				if (m.trim().equalsIgnoreCase(module.trim())) {
					return true;
				}
			}
		}
		return false;
	}
}
