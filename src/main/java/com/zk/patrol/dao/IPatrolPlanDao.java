/*
 * Data access for patrol plans, adding a lookup of the plans attached to a given patrol route.
 */
package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolPlan;

import java.util.List;

public interface IPatrolPlanDao extends IBaseDao<PatrolPlan> {

	/**
	 * 按巡逻线路ID，获取巡逻计划
	 * 
	 * @param routeId
	 * @return List<PatrolPlan>
	 */
	public List<PatrolPlan> getPatrolPlansByRouteId(int routeId);
}
