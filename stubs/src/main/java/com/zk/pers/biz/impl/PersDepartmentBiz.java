// Stand-in for the host platform: personnel department service.
package com.zk.pers.biz.impl;

import com.zk.base.util.BaseStringUtil;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersPersonBiz;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("persDepartmentBiz")
public class PersDepartmentBiz implements IPersDepartmentBiz {
	@Autowired
	private IPersPersonBiz persPersonBiz;

	/**
	 * Comma-joined ids of the persons of the comma-separated departments ("" when none) that the
	 * module's person entity ("patrolPerson": PatrolPerson, same id) holds.
	 */
	public String getPersonByDept(String deptIds, String module) {
		List<Integer> ids = BaseStringUtil.stringToList(deptIds);
		if (ids.isEmpty()) {
			return "";
		}
		return StringUtils.join(persPersonBiz.find("select p.id from PersPerson p where p.dept.id in (" + StringUtils.join(ids, ",")
				+ ") and p.id in (select m.id from " + StringUtils.capitalize(module) + " m) order by p.id"), ",");
	}
}
