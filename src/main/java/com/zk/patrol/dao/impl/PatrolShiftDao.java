/*
 * Repository for patrol shifts with one ordered lookup by plan.
 */
package com.zk.patrol.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.patrol.dao.IPatrolShiftDao;
import com.zk.patrol.entity.PatrolShift;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PatrolShiftDao extends BaseDao<PatrolShift> implements IPatrolShiftDao {

	@Override
	public List<PatrolShift> getPatrolShiftByPlanId(int planId) {
		// Rows with the higher isCrossDay value sort first; within each group, shifts run by
		// ascending start time.
		String hql = "from PatrolShift e where e.patrolPlan.id = %s "
				+ "order by e.isCrossDay desc, e.startTime asc";
		return find(String.format(hql, planId));
	}
}
