package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolRoutePoint;

import java.util.Date;
import java.util.List;

public abstract interface IPatrolRouteDao extends IBaseDao<PatrolRoute> {

	public abstract void delRoutePointByRouteIds(String ids);
	
	public abstract void updateRouteStatusById(short status, String ids);
	
	public abstract List<PatrolRoutePoint> getPatrolPointList(Integer routeId);
	
	public abstract void delRoutePointById(Integer routeId);
	
	public abstract List<PatrolRoute> findRouteByPersonGroupId(Integer routeId, short personType, Integer personGroupId);

	public abstract List<Integer> getAccLevelByRouteId(Integer routeId);

	/**
	 * 按线路ID，查询线路的状态
	 * @param routeId
	 * @return List<Short>
	 */
	public abstract List<Short> getRouteStatusByRouteId(int routeId);
	
	public abstract List<PatrolRoute> getEnableStatisticPatrolPlan(Date startDate);
}
