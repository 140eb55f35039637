// Stand-in for the host platform: personnel person DAO.
package com.zk.pers.dao;

import com.zk.acc.entity.AccLevel;
import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersPersonUtil;

import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PersPersonDao extends BaseDao<PersPerson> {
	@Autowired
	private SessionFactory persSessionFactory;

	/** Takes the bean's levels to delete from the person, then gives it the levels to add. */
	public void editLevels(PersPersonBean bean) {
		Session session = persSessionFactory.getCurrentSession();
		PersPerson person = session.get(PersPerson.class, bean.getId());
		if (person == null) {
			return;
		}
		Set<AccLevel> levels = person.getAccLevelSet();
		for (Integer id : PersPersonUtil.toIds(bean.getAccDelAccLevelIds())) {
			levels.removeIf(level -> id.equals(level.getId()));
		}
		for (Integer id : PersPersonUtil.toIds(bean.getAccAddAccLevelIds())) {
			AccLevel level = session.get(AccLevel.class, id);
			if (level != null) {
				levels.add(level);
			}
		}
	}
}
