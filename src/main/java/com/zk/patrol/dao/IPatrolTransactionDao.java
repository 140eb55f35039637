package com.zk.patrol.dao;

import com.zk.bll.dao.ITransactionDao;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolTransaction;

import java.util.Calendar;
import java.util.List;

public abstract interface IPatrolTransactionDao extends ITransactionDao<PatrolTransaction> {

	public abstract List<?> getTransactionTreeData(String filterString, String filterField);

	public abstract void delTransDataByParam(String searchParam, String sheetName);

	public abstract String getTransDataHqlByParam(String searchParam);

	public abstract List<PatrolTransaction> getTrans(int routeId, Calendar startCalendar, Calendar endCalendar, short patrolPointStatus);

	public abstract List<PatrolTransaction> getPatPersonTrans(PatrolRoute route, String pin, Calendar startCalendar, Calendar endCalendar);

	public abstract List<PatrolTransaction> getAllTrans(PatrolRoute route, Calendar startCalendar, Calendar endCalendar);

	public abstract List<PatrolTransaction> getTransByParams(PatrolRoute route, Integer patPointId, Calendar startCalendar, Calendar endCalendar);
}
