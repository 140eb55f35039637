/*
 * Repository for patrol groups that also reads and deletes rows of the patrol_group_person link
 * table with native SQL, after reducing caller ids to parsed numbers.
 */
package com.zk.patrol.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.patrol.dao.IPatrolGroupDao;
import com.zk.patrol.entity.PatrolGroup;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PatrolGroupDao extends BaseDao<PatrolGroup> implements IPatrolGroupDao {

	@Override
	public List<Object> getPersonByGroupId(String patrolGroupId) {
		// The group id goes through toIdList, so a non-numeric value throws NumberFormatException
		// before any query runs.
		String sql = "SELECT person_id FROM patrol_group_person where group_id=%s";
		return super.findBySQL(String.format(sql, toIdList(patrolGroupId)));
	}

	@Override
	public void deletePersonFromGroup(String personIds) {
		// Only person_id is matched, so each listed person leaves every group at once.
		String sql = "delete from patrol_group_person where person_id in(%s)";
		super.excuteSQL(String.format(sql, toIdList(personIds)));
	}

	/**
	 * Example: "7 ,8" yields "7,8"; an empty string yields one empty part and throws.
	 */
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

}
