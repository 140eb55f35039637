/*
 * Data access for patrol transaction records, extending the shared transaction DAO. It offers
 * distinct field values for filter trees, deletion and export-query building from search-parameter
 * strings, and time-window lookups by route, point status, person pin or patrol point.
 */
package com.zk.patrol.dao;

import com.zk.bll.dao.ITransactionDao;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolTransaction;

import java.util.Calendar;
import java.util.List;

public interface IPatrolTransactionDao extends ITransactionDao<PatrolTransaction> {

	public List<?> getTransactionTreeData(String filterString, String filterField);

	public void delTransDataByParam(String searchParam, String sheetName);

	public String getTransDataHqlByParam(String searchParam);

	public List<PatrolTransaction> getTrans(int routeId, Calendar startCalendar, Calendar endCalendar, short patrolPointStatus);

	public List<PatrolTransaction> getPatPersonTrans(PatrolRoute route, String pin, Calendar startCalendar, Calendar endCalendar);

	public List<PatrolTransaction> getAllTrans(PatrolRoute route, Calendar startCalendar, Calendar endCalendar);

	public List<PatrolTransaction> getTransByParams(PatrolRoute route, Integer patPointId, Calendar startCalendar, Calendar endCalendar);
}
