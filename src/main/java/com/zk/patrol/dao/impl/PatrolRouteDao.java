/*
 * Repository for patrol routes and their patrol_route_point links, mixing native SQL, HQL built
 * with String.format and Hibernate Criteria. Multi-id arguments are comma strings that toIdList
 * reduces to parsed numbers before they reach a query.
 */
package com.zk.patrol.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.patrol.dao.IPatrolRouteDao;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolRoutePoint;
import com.zk.patrol.util.PatrolConstUtil;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class PatrolRouteDao extends BaseDao<PatrolRoute> implements IPatrolRouteDao {

	@Override
	public void delRoutePointByRouteIds(String ids) {
		// Native delete of the link rows for every listed route; the route rows themselves stay.
		String sql = "delete from patrol_route_point where route_id in (%s)";
		super.excuteSQL(String.format(sql, toIdList(ids)));
	}

	/**
	 * Example: "1, 2" becomes "1,2"; a blank or non-numeric part throws NumberFormatException.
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

	@Override
	public void updateRouteStatusById(short status, String ids) {
		// Bulk HQL update run in the database; it does not pass through PatrolRoute objects
		// already loaded in the session.
		String hql = "update PatrolRoute set status=%s where id in (%s)";
		super.excuteHql(String.format(hql, status, toIdList(ids)));
	}

	@Override
	public List<PatrolRoutePoint> getPatrolPointList(Integer routeId) {
		// Ascending link id gives a stable order across calls.
		String hql = "FROM PatrolRoutePoint WHERE patrolRoute.id = %s ORDER BY id ASC";
		return find(String.format(hql, routeId));
	}

	@Override
	public void delRoutePointById(Integer routeId) {
		// Same effect as delRoutePointByRouteIds for a single route, but through HQL on the
		// entity.
		String hql = "delete from PatrolRoutePoint e where e.patrolRoute.id in(%s)";
		super.excuteHql(String.format(hql, routeId));
	}

	@Override
	public List<PatrolRoute> findRouteByPersonGroupId(Integer routeId, short personType, Integer personGroupId) {
		// Finds the other routes (id differs from routeId) that use the same person type and
		// person group.
		String hql = "from PatrolRoute e where e.id != %s and e.personType = %s and e.patrolPersonGroupId = %s";
		return find(String.format(hql, routeId, personType, personGroupId));
	}

	@Override
	public List<Integer> getAccLevelByRouteId(Integer routeId) {
		// Collects the distinct non-null levelId values of the points linked to the route through
		// PatrolRoutePoint.
		String hql = "select distinct a.levelId from PatrolPoint a where a.id in(select b.patrolPoint.id from PatrolRoutePoint b "
				+ "where b.patrolRoute.id=%s) and a.levelId is not null";
		return find(String.format(hql, routeId));
	}

	@Override
	public List<Short> getRouteStatusByRouteId(int routeId) {
		// routeId is bound as a positional parameter; the list is empty when no route has that id.
		return find("select r.status from PatrolRoute r where r.id =?", routeId);
	}

	@Override
	public List<PatrolRoute> getEnableStatisticPatrolPlan(Date startDate) {
		// Sets the caller's Date to 00:00:00 in place, so the object passed in stays changed after
		// the call.
		startDate.setHours(0);
		startDate.setMinutes(0);
		startDate.setSeconds(0);
		// createAlias makes an inner join, so routes without a plan are not returned. A route
		// passes if its plan's cycleType is not DATE_PLAN, or is DATE_PLAN with endDate on or
		// after the start day.
		Criteria criteria = super.createCriteria()
				.createAlias("patrolPlan", "patrolPlan")
				.add(Restrictions.or(Restrictions.ne("patrolPlan.cycleType", PatrolConstUtil.DATE_PLAN)
				 , Restrictions.and(Restrictions.eq("patrolPlan.cycleType", PatrolConstUtil.DATE_PLAN)
				 , Restrictions.ge("patrolPlan.endDate", startDate))));
		// The join can repeat a route row; DISTINCT_ROOT_ENTITY keeps each route once.
		criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return (List<PatrolRoute>)criteria.list();
	}
}
