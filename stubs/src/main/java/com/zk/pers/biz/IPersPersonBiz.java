// Stand-in for the host platform: personnel person service.
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.entity.PersPerson;

public interface IPersPersonBiz extends IBaseBiz<PersPerson> {
	PersPerson findUniqueByProperty(String propertyName, Object value);

	void editPerson(PersPersonBean bean);
}
