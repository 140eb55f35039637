/*
 * Repository for patrol totals that builds export HQL from search parameters and loads totals from
 * a given day onward.
 */
package com.zk.patrol.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.ExportUtil;
import com.zk.patrol.dao.IPatrolTotalDao;
import com.zk.patrol.entity.PatrolTotal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class PatrolTotalDao extends BaseDao<PatrolTotal> implements IPatrolTotalDao {

	@Override
	public String getRouteTotalDataHqlByParam(String searchParam, boolean isRouteTotal) {
		// totalType 1 selects route totals and 0 the other kind; the base text and searchParam
		// then go to ExportUtil.packageHQL with a new empty params list, and its result is
		// returned.
		String sql = "from PatrolTotal e where 1=1";
		if(isRouteTotal){
			sql += " and e.totalType=1";
		}else{
			sql += " and e.totalType=0";
		}
		List<String> params = new ArrayList<>();
		return ExportUtil.packageHQL(searchParam, params, sql);
	}

	@Override
	public List<PatrolTotal> getTodayTotals(Date today, Short totalType) {
		// Truncates the caller's Date to 00:00:00 in place; totals of the given type dated that
		// day or later are returned.
		today.setHours(0);
		today.setMinutes(0);
		today.setSeconds(0);
		Criteria criteria = super.createCriteria()
				.add(Restrictions.and(Restrictions.eq("totalType", totalType)
				 , Restrictions.ge("totalDate", today)));
		return criteria.list();
	}
}
