/*
 * Repository for patrol transactions, extending the shared TransactionDao. It builds
 * distinct-value queries for filter trees limited to a recent event-time window, deletes and
 * exports through search-parameter strings, and serves Criteria lookups that bound eventTime
 * between two Calendar instants for one route, optionally narrowed by point status, person pin or
 * patrol point.
 */
package com.zk.patrol.dao.impl;

import com.zk.auth.util.AuthPermUtil;
import com.zk.bll.dao.impl.TransactionDao;
import com.zk.bll.util.GenericUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.ExportUtil;
import com.zk.patrol.dao.IPatrolTransactionDao;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolTransaction;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class PatrolTransactionDao extends TransactionDao<PatrolTransaction> implements IPatrolTransactionDao {

	@Override
	public List<?> getTransactionTreeData(String filterString, String filterField) {
		// filterField and filterString go into the query text as given; the entity name is the
		// simple name of the class that GenericUtil.ClassObject returns for this DAO.
		String hql = String.format("select distinct %s from %s e where 1=1 %s", filterField, GenericUtil.ClassObject(getClass()).getSimpleName(), filterString);
		Timestamp timestamp = new Timestamp(new Date().getTime());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(timestamp);
		// The lower bound is now moved by eventTimeScope() months; if that value were -3, the
		// window would cover the last three months up to the present.
		calendar.add(Calendar.MONTH, EnvironmentUtil.eventTimeScope());
		hql = hql + " and e.eventTime>=? and e.eventTime<=? order by " + filterField;
		return super.find(hql, new Timestamp(calendar.getTime().getTime()), timestamp);
	}

	@Override
	public void delTransDataByParam(String searchParam, String sheetName) {
		String hql = "delete from PatrolTransaction e where 1=1 %s";
		// searchParam is itself a format string: both of its %s slots receive sheetName, and the
		// result follows where 1=1.
		super.excuteHql(String.format(hql, String.format(searchParam, sheetName, sheetName)));		
	}

	@Override
	public String getTransDataHqlByParam(String searchParam) {
		String hql = "from PatrolTransaction e where 1=1";
		// Adds the current user's permission filter on alias e before any search conditions.
		hql += AuthPermUtil.getFilterHqlByUser(PatrolTransaction.class,"e");
		// Any occurrence of "sort" counts, so a given sortName keeps its own order; otherwise
		// results sort newest first by eventTime.
		if(!searchParam.contains("sort")){
			searchParam += "&sortName=eventTime&sortOrder=desc";
		}
		List<String> params = new ArrayList<>();
		if(!searchParam.contains("sort"))
			searchParam += "&sortName=eventTime&sortOrder=desc";
		hql = ExportUtil.packageHQL(searchParam, params, hql);
		return hql;
	}

	@Override
	public List<PatrolTransaction> getTrans(int routeId, Calendar shiftStartCal,
			Calendar shiftEndCal, short patrolStatus) {
		// between is inclusive at both ends; results come oldest first.
		Criteria transCa = super.createCriteria(Restrictions.between("eventTime", new Timestamp(shiftStartCal.getTimeInMillis())
				 , new Timestamp(shiftEndCal.getTimeInMillis())),
				 Restrictions.eq("routeId", routeId), Restrictions.eq("patrolPointStatus", patrolStatus));
		return transCa.addOrder(Order.asc("eventTime")).list();
	}

	@Override
	public List<PatrolTransaction> getPatPersonTrans(PatrolRoute route, String pin, Calendar shiftStartCal, Calendar shiftEndCal) {
		// Same window and route, narrowed to one person pin instead of a point status.
		Criteria transCa = super.createCriteria(Restrictions.between("eventTime", new Timestamp(shiftStartCal.getTimeInMillis())
				 , new Timestamp(shiftEndCal.getTimeInMillis())),
				 Restrictions.eq("routeId", route.getId()), Restrictions.eq("pin", pin));
		return transCa.addOrder(Order.asc("eventTime")).list();
	}

	@Override
	public List<PatrolTransaction> getAllTrans(PatrolRoute route, Calendar shiftStartCal, Calendar shiftEndCal) {
		// Every transaction of the route within the window, oldest first.
		return super.createCriteria(Restrictions.between("eventTime", new Timestamp(shiftStartCal.getTimeInMillis())
				 , new Timestamp(shiftEndCal.getTimeInMillis())),
				 Restrictions.eq("routeId", route.getId()))
				.addOrder(Order.asc("eventTime")).list();
	}

	@Override
	public List<PatrolTransaction> getTransByParams(PatrolRoute route, Integer patPointId, Calendar shiftStartCal, Calendar shiftEndCal) {
		// Unlike the other window lookups, this one sorts newest first.
		return super.createCriteria(Restrictions.between("eventTime", new Timestamp(shiftStartCal.getTimeInMillis())
				 , new Timestamp(shiftEndCal.getTimeInMillis())),
				 Restrictions.eq("routeId", route.getId()),
				 Restrictions.eq("patrolPointId", patPointId))
				.addOrder(Order.desc("eventTime")).list();
	}

	
}
