/*
 * Data access for patrol routes and their route-point links: removing links, bulk status changes,
 * ordered point lists, finding other routes sharing a person group, collecting access levels of a
 * route's points, and selecting routes whose plans still apply from a given date.
 */
package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolRoutePoint;

import java.util.Date;
import java.util.List;

public interface IPatrolRouteDao extends IBaseDao<PatrolRoute> {

	public void delRoutePointByRouteIds(String ids);
	
	public void updateRouteStatusById(short status, String ids);
	
	public List<PatrolRoutePoint> getPatrolPointList(Integer routeId);
	
	public void delRoutePointById(Integer routeId);
	
	public List<PatrolRoute> findRouteByPersonGroupId(Integer routeId, short personType, Integer personGroupId);

	public List<Integer> getAccLevelByRouteId(Integer routeId);

	/**
	 * 按线路ID，查询线路的状态
	 * @param routeId
	 * @return List<Short>
	 */
	public List<Short> getRouteStatusByRouteId(int routeId);
	
	public List<PatrolRoute> getEnableStatisticPatrolPlan(Date startDate);
}
