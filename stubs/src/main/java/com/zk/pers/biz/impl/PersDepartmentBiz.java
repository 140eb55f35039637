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
	 * Comma-joined ids of the persons of the comma-separated departments ("" when none); with a
	 * module ("patrolPerson") only the persons that module's person entity (same id) holds.
	 */
	@Override
	public String getPersonByDept(String deptIds, String module) {
		List<Integer> ids = BaseStringUtil.stringToList(deptIds);
		if (ids.isEmpty()) {
			return "";
		}
		String hql = "select p.id from PersPerson p where p.dept.id in (" + StringUtils.join(ids, ",") + ")";
		if (StringUtils.isNotBlank(module)) {
			hql += " and p.id in (select m.id from " + StringUtils.capitalize(module) + " m)";
		}
		return StringUtils.join(persPersonBiz.find(hql + " order by p.id"), ",");
	}
}
