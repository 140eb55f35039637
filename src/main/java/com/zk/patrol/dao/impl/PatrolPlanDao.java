/*
 * Repository for patrol plans with one lookup that joins plans to their routes.
 */
package com.zk.patrol.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.patrol.dao.IPatrolPlanDao;
import com.zk.patrol.entity.PatrolPlan;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PatrolPlanDao extends BaseDao<PatrolPlan> implements IPatrolPlanDao {

	@Override
	public List<PatrolPlan> getPatrolPlansByRouteId(int routeId) {
		// The with clause limits the join to the one route, so each plan linked to routeId is
		// returned.
		String hql = "select p from PatrolPlan p join p.patrolRoutes r  with r.id= %s";
		return find(String.format(hql, routeId));
	}

}
