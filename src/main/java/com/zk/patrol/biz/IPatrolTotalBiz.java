package com.zk.patrol.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.patrol.entity.PatrolPerson;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolTotal;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Business contract for the patrol statistics summary table.
 */
public interface IPatrolTotalBiz extends IBaseBiz<PatrolTotal> {

	/**
	 * 
	 * <统计服务>
	 * 
	 * @throws Exception
	 * @throws ParseException
	 */
	public void statisticsMain() throws ParseException, Exception;

	/**
	 * 
	 * <从日志中提取数据写入总表时要执行的语句>
	 * 
	 * @param queryConditions
	 * @param isRouteTotal
	 * @return
	 */
	public String getRouteTotalDataHqlByParam(String queryConditions, boolean isRouteTotal);

	/**
	 * 
	 * <日期计划在统计范围内>
	 * 
	 * @param statisticsCal
	 *            统计时间
	 * @param plan
	 * @return
	 */
	public boolean isStatisticInDatePlan(Calendar statisticsCal, PatrolPlan plan);

	/**
	 * <按周计划在统计范围内>
	 * 
	 * @param statisticsCal
	 *            统计时间
	 * @param plan
	 * @return
	 */
	public boolean isStatisticInWeekPlan(Calendar statisticsCal, PatrolPlan plan);

	/**
	 * 
	 * <按月计划判断某天是否在统计范围内>
	 * 
	 * @param calendar
	 *            统计时间
	 * @param plan
	 * @return
	 */
	public boolean isStatisticInMonthPlan(Calendar calendar, PatrolPlan plan);

	/**
	 * 
	 * <关联变化时将人员更新到路线中>
	 * 
	 * @param route
	 */
	public List<PatrolPerson> getPersonsInPatrolRoute(PatrolRoute route);


	/**
	 * totalType is a Short and so may be null. What a null means is up to the implementation.
	 */
	public List<PatrolTotal> getTodayTotals(Date today,Short totalType);
}
