/*
 * Data access for patrol persons, adding removal of group memberships and bulk seeding of patrol
 * persons from pers_person rows.
 */
package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolPerson;

public interface IPatrolPersonDao extends IBaseDao<PatrolPerson> {

	public void deletePersonsFromGroup(String patrolGroupId, String personIds);

	public void copyPersPersonToPatrol();
	
}
