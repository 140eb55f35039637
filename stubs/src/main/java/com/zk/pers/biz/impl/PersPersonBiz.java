// Stand-in for the host platform: personnel person service on pers_person.
package com.zk.pers.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.dao.PersPersonDao;
import com.zk.pers.entity.PersPerson;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("persPersonBiz")
@Transactional
public class PersPersonBiz extends BaseBiz<PersPerson, PersPersonDao> implements IPersPersonBiz {

	public PersPerson getPersonByPin(String pin) {
		return findUniqueBy("pin", pin);
	}

	@Override
	public PersPerson findUniqueByProperty(String propertyName, Object value) {
		return findUniqueBy(propertyName, value);
	}

	/** Records the person's access levels (acc_level_person) as the bean adds and deletes them. */
	@Override
	public void editPerson(PersPersonBean bean) {
		dao.editLevels(bean);
	}
}
