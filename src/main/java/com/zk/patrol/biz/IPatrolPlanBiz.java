package com.zk.patrol.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolRoute;

import java.sql.Time;
import java.util.Date;
import java.util.List;

/**
 * Business contract for patrol plans, mostly conflict checks between the schedules of two plans.
 */
public interface IPatrolPlanBiz extends IBaseBiz<PatrolPlan>{

	/**
	 * <删除巡更计划>
	 * @param ids
	 */
	public void del(String ids);

	/**
	 * <判断路线是否冲突>
	 * @param routes
	 * @param editRoute
	 * @return
	 */
	public String isExistIntersect(List<PatrolRoute> routes, PatrolRoute editRoute);

	/**
	 * <判断计划是否冲突>
	 * @param oldPatrolPlan
	 * @param newPatrolPlan
	 * @param oldDeviationMins
	 * @param newDeviationMins
	 * @return
	 */
	public String planIsExistIntersect(PatrolPlan oldPatrolPlan,
			PatrolPlan newPatrolPlan, short oldDeviationMins,
			short newDeviationMins);

	/**
	 * <跨天班次的比较>
	 * @param oldShiftTimeList
	 * @param newShiftTimeList
	 * @param oldDeviationMins
	 * @param newDeviationMins
	 * @return
	 */
	public String existCrossDayShiftCompare(List<Time> oldShiftTimeList,
			List<Time> newShiftTimeList, short oldDeviationMins, short newDeviationMins);

	/**
	 * <不跨天班次的比较>
	 * @param oldShiftTimeList
	 * @param newShiftTimeList
	 * @param oldDeviationMins
	 * @param newDeviationMins
	 * @return
	 */
	public String unCrossDayShiftCompare(List<Time> oldShiftTimeList,
			List<Time> newShiftTimeList, short oldDeviationMins, short newDeviationMins);

	/**
	 * <获取计划的班次时间段>
	 * @param planId
	 * @return
	 */
	public List<Time> getPlanShiftTimeSeg(int planId);

	/**
	 * <验证计划是否被使用>
	 * @param planId
	 */
	public void validatePlanIsUsed(int planId);

	/**
	 * <判断按周巡更是否存在时间冲突>
	 * @param oldPatrolPlan
	 * @param newPatrolPlan
	 * @param newValueList
	 * @param oldValueList
	 * @param oldDeviationMins
	 * @param newDeviationMins
	 * @return
	 */
	public String isExistIntersectByWeek(PatrolPlan oldPatrolPlan,
			PatrolPlan newPatrolPlan, List<Integer> newValueList,
			List<Integer> oldValueList, short oldDeviationMins,
			short newDeviationMins);

	/**
	 * <判断按日巡更和按月巡更是否存在时间冲突>
	 * @param monthPatrolPlan
	 * @param datePatrolPlan
	 * @param monthDeviationMins
	 * @param dateDeviationMins
	 * @return
	 */
	public String dateToMonthPlanIsExistIntersect(PatrolPlan monthPatrolPlan,
			PatrolPlan datePatrolPlan, short monthDeviationMins,
			short dateDeviationMins);

	/**
	 * <获取比较时间差>
	 * @param startTime
	 * @param endTime
	 * @param deviationMins
	 * @return
	 */
	public List<Time> getShiftTimeList(Time startTime, Time endTime, short deviationMins);

	/**
	 * <按周巡更与按月巡更的时间是否冲突>
	 * @param monthPatrolPlan
	 * @param weekPatrolPlan
	 * @param weekDayList
	 * @param monthDeviationMins
	 * @param weekDeviationMins
	 * @return
	 */
	public String weekToMonthPlanIsExistIntersect(PatrolPlan monthPatrolPlan,
			PatrolPlan weekPatrolPlan, List<Integer> weekDayList,
			short monthDeviationMins, short weekDeviationMins);

	/**
	 * <处理Redis中存储的计划数据>
	 * @param editPlan
	 */
	public void operatePlanDataInRedis(PatrolPlan editPlan);

	/**
	 * <比较两集合中的班次值>
	 * @param shiftTimeList1							列表1
	 * @param shiftTimeList2					列表2
	 * @param deviationMins								偏离的分钟数
	 * @return
	 */
	public String compareShiftByList(List<Time> shiftTimeList1,
			List<Time> shiftTimeList2, short deviationMins);

	/**
	 * <通过时间验证计划是否已过期>
	 * @param endDate										巡更失效日期
	 * @param endTime										违规结束时间
	 * @param isCrossDay									是否跨天
	 * @param nowDate							当前日期
	 * @param nowTime					            当前时间
	 * @return
	 */
	public boolean planIsExpireByDate(Date endDate, Time endTime,
			boolean isCrossDay, Date nowDate, Time nowTime);

	/**
	 * <通过月验证计划是否已过期>
	 * @param plan											计划对象
	 * @param endTime										违规结束时间
	 * @param isCrossDay									是否跨天
	 * @param nowTime							当前时间
	 * @return
	 */
	public boolean planIsExpireByMonth(PatrolPlan plan, Time endTime,
			boolean isCrossDay, Time nowTime);

	/**
	 * <根据路线id获取巡更计划>
	 * @param routeId
	 * @return
	 */
	public List<PatrolPlan> getPatrolPlansByRouteId(int routeId);

	/**
	 * <两个按月巡更计划是否冲突>
	 * @param oldPatrolPlan
	 * @param newPatrolPlan
	 * @param newValueList
	 * @param oldValueList
	 * @param oldDeviationMins
	 * @param newDeviationMins
	 * @return
	 */
	public String monthToMonthPlanIsExistIntersect(PatrolPlan oldPatrolPlan,
			PatrolPlan newPatrolPlan, List<Integer> newValueList,
			List<Integer> oldValueList, short oldDeviationMins,
			short newDeviationMins);
}
