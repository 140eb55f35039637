/*
 * Repository for patrol persons, with native SQL to drop group memberships and to seed
 * patrol_person from pers_person.
 */
package com.zk.patrol.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.patrol.dao.IPatrolPersonDao;
import com.zk.patrol.entity.PatrolPerson;

import org.springframework.stereotype.Repository;

@Repository
public class PatrolPersonDao extends BaseDao<PatrolPerson> implements IPatrolPersonDao {

	@Override
	public void deletePersonsFromGroup(String patrolGroupId, String ids) {
		// Both the person list and the group id pass through toIdList, so only parsed numbers
		// reach the statement; memberships are removed within that one group only.
		String sql = "delete from patrol_group_person where person_id in(%s) and group_id=%s";
		super.excuteSQL(String.format(sql, toIdList(ids), toIdList(patrolGroupId)));
	}

	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(Long.parseLong(id.trim()));
		}
		return sb.toString();
	}

	@Override
	public void copyPersPersonToPatrol() {
		// Copies the id of each pers_person row into patrol_person; only the id column is set.
		String sql = "insert into patrol_person (id) select id from pers_person";
      	super.excuteSQL(sql);
		
	}
	
}
