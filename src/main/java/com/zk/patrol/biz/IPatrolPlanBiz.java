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
	 * @param key
	 */
	public void del(String key);

	/**
	 * <判断路线是否冲突>
	 * @param routes
	 * @param editRoute
	 * @return
	 */
	public String isExistIntersect(List<PatrolRoute> routes, PatrolRoute editRoute);

	/**
	 * <判断计划是否冲突>
	 * @param editPlan
	 * @param testPlan
	 * @param editPlanOverStartTime
	 * @param editPlanOverEndTime
	 * @return
	 */
	public String planIsExistIntersect(PatrolPlan editPlan,
			PatrolPlan testPlan, short editPlanOverStartTime,
			short editPlanOverEndTime);

	/**
	 * <跨天班次的比较>
	 * @param shiftTimeSeg
	 * @param shiftTimeSegAnother
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public String existCrossDayShiftCompare(List<Time> shiftTimeSeg,
			List<Time> shiftTimeSegAnother, short startDate, short endDate);

	/**
	 * <不跨天班次的比较>
	 * @param shiftTimeSeg
	 * @param shiftTimeSegAnother
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public String unCrossDayShiftCompare(List<Time> shiftTimeSeg,
			List<Time> shiftTimeSegAnother, short startDate, short endDate);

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
	 * @param editPlan
	 * @param testPlan
	 * @param intersectWeeks
	 * @param intersectAnotherWeeks
	 * @param editPlanOverStartTime
	 * @param editPlanOverEndTime
	 * @return
	 */
	public String isExistIntersectByWeek(PatrolPlan editPlan,
			PatrolPlan testPlan, List<Integer> intersectWeeks,
			List<Integer> intersectAnotherWeeks, short editPlanOverStartTime,
			short editPlanOverEndTime);

	/**
	 * <判断按日巡更和按月巡更是否存在时间冲突>
	 * @param editPlan
	 * @param testPlan
	 * @param editPlanOverStartTime
	 * @param editPlanOverEndTime
	 * @return
	 */
	public String dateToMonthPlanIsExistIntersect(PatrolPlan editPlan,
			PatrolPlan testPlan, short editPlanOverStartTime,
			short editPlanOverEndTime);

	/**
	 * <获取比较时间差>
	 * @param startTime
	 * @param endTime
	 * @param flag
	 * @return
	 */
	public List<Time> getShiftTimeList(Time startTime, Time endTime, short flag);

	/**
	 * <按周巡更与按月巡更的时间是否冲突>
	 * @param weekPlan
	 * @param monthPlan
	 * @param intersectWeeks
	 * @param editPlanOverStartTime
	 * @param editPlanOverEndTime
	 * @return
	 */
	public String weekToMonthPlanIsExistIntersect(PatrolPlan weekPlan,
			PatrolPlan monthPlan, List<Integer> intersectWeeks,
			short editPlanOverStartTime, short editPlanOverEndTime);

	/**
	 * <处理Redis中存储的计划数据>
	 * @param editPlan
	 */
	public void operatePlanDataInRedis(PatrolPlan editPlan);

	/**
	 * <比较两集合中的班次值>
	 * @param shiftTimeSeg							列表1
	 * @param shiftTimeSegAnother					列表2
	 * @param startDay								第几号(用于计算相差毫秒数)
	 * @return
	 */
	public String compareShiftByList(List<Time> shiftTimeSeg,
			List<Time> shiftTimeSegAnother, short startDay);

	/**
	 * <通过时间验证计划是否已过期>
	 * @param nowDate										当前日期
	 * @param nowTime										当前时间
	 * @param isCrossDay									是否跨天
	 * @param patrolValidationDate							巡更失效日期
	 * @param patrolViolationTimeEnd					            违规结束时间
	 * @return
	 */
	public boolean planIsExpireByDate(Date nowDate, Time nowTime,
			boolean isCrossDay, Date patrolValidationDate, Time patrolViolationTimeEnd);

	/**
	 * <通过月验证计划是否已过期>
	 * @param plan											计划对象
	 * @param nowTime										当前时间
	 * @param isCrossDay									是否跨天
	 * @param patrolViolationTimeEnd							违规结束时间
	 * @return
	 */
	public boolean planIsExpireByMonth(PatrolPlan plan, Time nowTime,
			boolean isCrossDay, Time patrolViolationTimeEnd);

	/**
	 * <根据路线id获取巡更计划>
	 * @param routeId
	 * @return
	 */
	public List<PatrolPlan> getPatrolPlansByRouteId(int routeId);

	/**
	 * <两个按月巡更计划是否冲突>
	 * @param editPlan
	 * @param testPlan
	 * @param intersectMonths
	 * @param intersectAnotherMonths
	 * @param editPlanOverStartTime
	 * @param editPlanOverEndTime
	 * @return
	 */
	public String monthToMonthPlanIsExistIntersect(PatrolPlan editPlan,
			PatrolPlan testPlan, List<Integer> intersectMonths,
			List<Integer> intersectAnotherMonths, short editPlanOverStartTime,
			short editPlanOverEndTime);
}
