/*
 * Data access for patrol totals: builds query text for route or non-route totals and loads one
 * type's totals from a day onward.
 */
package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolTotal;

import java.util.Date;
import java.util.List;

public interface IPatrolTotalDao extends IBaseDao<PatrolTotal> {

	public String getRouteTotalDataHqlByParam(String searchParam, boolean isRouteTotal);

	public List<PatrolTotal> getTodayTotals(Date today, Short totalType);
}
