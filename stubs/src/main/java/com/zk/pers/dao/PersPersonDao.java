// Stand-in for the host platform: personnel person DAO.
package com.zk.pers.dao;

import com.zk.acc.entity.AccLevel;
import com.zk.base.util.BaseStringUtil;
import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.entity.PersPerson;

import java.util.Set;

import org.springframework.stereotype.Repository;

@Repository
public class PersPersonDao extends BaseDao<PersPerson> {
	/** Takes the bean's levels to delete from the person, then gives it the levels to add. */
	public void editLevels(PersPersonBean bean) {
		PersPerson person = get(bean.getId());
		if (person == null) {
			return;
		}
		Set<AccLevel> levels = person.getAccLevelSet();
		for (Integer id : BaseStringUtil.stringToList(bean.getAccDelAccLevelIds())) {
			levels.removeIf(level -> id.equals(level.getId()));
		}
		for (Integer id : BaseStringUtil.stringToList(bean.getAccAddAccLevelIds())) {
			AccLevel level = getSession().get(AccLevel.class, id);
			if (level != null) {
				levels.add(level);
			}
		}
	}
}
