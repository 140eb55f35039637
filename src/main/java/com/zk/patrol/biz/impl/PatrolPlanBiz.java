/*
 * Checks patrol plans against each other and against the routes that use them. It blocks deleting
 * or editing a plan that routes still use, republishes a changed plan's routes to Redis, finds
 * clashes between the plan of a route being saved and the plans of existing routes, and decides
 * whether a date or month plan has expired. Clash checking has two parts: day-level checks chosen
 * by the two plans' cycle types (date, week or month) test whether the plans run on the same or
 * adjacent days, and planIsExistIntersect compares shift time ranges widened by each route's
 * deviation minutes. Shift times travel as flat lists of start and end pairs built by
 * getPlanShiftTimeSeg. Results are status strings, "22" for no conflict and "00" for a conflict.
 */
package com.zk.patrol.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.IPatrolPlanBiz;
import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.biz.IPatrolShiftBiz;
import com.zk.patrol.biz.IPatrolTransactionBiz;
import com.zk.patrol.dao.IPatrolPlanDao;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolShift;
import com.zk.patrol.redis.IPatrolDataToRedis;
import com.zk.patrol.util.DateUtil;
import com.zk.patrol.util.PatrolConstUtil;
import com.zk.patrol.util.PatrolDataUtil;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service on BaseBiz, whose get, deleteByIds and dao provide the plan lookups used below.
 */
@Service
/**
 * 巡更计划业务处理层
 *
 */
public class PatrolPlanBiz extends BaseBiz<PatrolPlan, IPatrolPlanDao> implements IPatrolPlanBiz{
	/**
	 * 业务层日志
	 */
	public static Logger logger = Logger.getLogger(PatrolPlanBiz.class);
	
	/**
	 * 巡更线路业务接口对象
	 */
	@Autowired
	private IPatrolRouteBiz patrolRouteBiz;
	
	/**
	 * 巡更班次业务接口对象
	 */
	@Autowired
	private IPatrolShiftBiz patrolShiftBiz;
	
	/**
	 * Redis writer that operatePlanDataInRedis uses to republish routes after their plan changes.
	 */
	@Autowired
	private IPatrolDataToRedis patrolDataToRedis;
	
	/**
	 * 巡更事务表接口对象
	 */
	@Autowired
	private IPatrolTransactionBiz patrolTranBiz;
	
	/**
	 * If any id still has a route pointing at it, the whole deletion is refused with a business
	 * exception, so nothing is deleted unless every listed plan is unused. A non-numeric id makes
	 * Integer.parseInt throw before any deletion.
	 */
	@Override
	public void del(String ids) {
		String[] idArr = ids.split(",");
		if(Validator.isNotNull(idArr)) {
			for(String id:idArr) {
				List<PatrolRoute> patrolRouteList = this.patrolRouteBiz.findBy("patrolPlan.id", Integer.parseInt(id));
				if(Validator.isNotNull(patrolRouteList) && patrolRouteList.size()>0) {
					throw new ZKBusinessException("500","${patrol_patrolPlan_warnDelPlan}");
				}
			}
		}
		this.deleteByIds(idArr);
	}
	/**
	 * Compares the plan of the route being saved with the plan of each existing route and stops at
	 * the first result other than "22". When an existing route uses the very same plan, the result
	 * is the personnel or group route constant rather than a conflict code, chosen by the new
	 * route's person type. Otherwise the pair of cycle types picks the day-level check. An empty
	 * list returns "22".
	 */
	@Override
	public String isExistIntersect(List<PatrolRoute> oldPatrolRouteList, PatrolRoute patrolRoute) {
		String flag = "22";
		for(PatrolRoute oldPatrolRoute:oldPatrolRouteList){			
			// 巡更计划数据
			PatrolPlan oldPatrolPlan = this.get(oldPatrolRoute.getPatrolPlan().getId());
	    	PatrolPlan newPatrolPlan = this.get(patrolRoute.getPatrolPlan().getId());
			
	    	short oldPlanType = oldPatrolPlan.getCycleType();
	    	short newPlanType = newPatrolPlan.getCycleType();
	    	short oldDeviationMins = oldPatrolRoute.getDeviationTime();
	    	short newDeviationMins = patrolRoute.getDeviationTime();
	    	// 如果计划ID相同
	    	if(oldPatrolPlan.getId().equals(newPatrolPlan.getId())) {
	    		// 如果是按人员巡更的线路
	    		if(patrolRoute.getPersonType() == PatrolConstUtil.ROUTE_PERSONNEL) {
	    			flag = PatrolConstUtil.ROUTE_PLAN_PERSONNEL;
	    		}else {  
	    			// 其他巡更类型
	    			flag = PatrolConstUtil.ROUTE_PLAN_GROUP;
	    		}
	    		break;
	    	}
		    List<Integer> newValueList = new ArrayList<Integer>();
		    List<Integer> oldValueList = new ArrayList<Integer>();
		  // 如果所选的是 "日期计划"
		    if(newPlanType == PatrolConstUtil.DATE_PLAN){ 
		    	Date newPlanStartDate = newPatrolPlan.getStartDate();
		    	Date newPlanEndDate = newPatrolPlan.getEndDate();
		    	//判断已经存在的计划线路
		    	if(oldPlanType == PatrolConstUtil.DATE_PLAN) {
		    		Date oldPlanStartDate = oldPatrolPlan.getStartDate();
		    		Date oldPlanEndDate = oldPatrolPlan.getEndDate();
		    		// Two date plans are compared on shifts only when their date ranges overlap;
		    		// ranges that share an end day count as overlapping.
		    		if(!DateUtil.isBefore(newPlanEndDate, oldPlanStartDate) && !DateUtil.isAfter(newPlanStartDate, oldPlanEndDate)) {
		    			flag = planIsExistIntersect(oldPatrolPlan, newPatrolPlan, oldDeviationMins, newDeviationMins);
		    		}
		    	}else if(oldPlanType == PatrolConstUtil.WEEKS_PLAN) { // 如果是周计划
		    		// The date range is turned into the weekdays it covers, so it can be matched
		    		// against the old plan's week pattern as two weekday lists.
		    		newValueList = DateUtil.dateToWeekDay(newPatrolPlan.getStartDate(), newPatrolPlan.getEndDate());
		    		oldValueList = PatrolDataUtil.convertToIntValue(oldPatrolPlan.getWeekPlan());
		    		flag = this.isExistIntersectByWeek(oldPatrolPlan, newPatrolPlan, newValueList, oldValueList, oldDeviationMins, newDeviationMins);
		    	}else{ //如果是月计划
		    		flag = this.dateToMonthPlanIsExistIntersect(oldPatrolPlan, newPatrolPlan, oldDeviationMins, newDeviationMins);
		    	}
		    }else if(newPlanType == PatrolConstUtil.WEEKS_PLAN) { // 如果所选的是 "周期计划"
		    	newValueList = PatrolDataUtil.convertToIntValue(newPatrolPlan.getWeekPlan());
		    	//判断已经存在的计划线路
		    	if(oldPlanType == PatrolConstUtil.DATE_PLAN) { //如果是日计划
		    		oldValueList = DateUtil.dateToWeekDay(oldPatrolPlan.getStartDate(), oldPatrolPlan.getEndDate());
		    		flag = this.isExistIntersectByWeek(oldPatrolPlan, newPatrolPlan, newValueList, oldValueList, oldDeviationMins, newDeviationMins);
		    	}else if(oldPlanType == PatrolConstUtil.WEEKS_PLAN) { //如果是周计划
			    	oldValueList = PatrolDataUtil.convertToIntValue(oldPatrolPlan.getWeekPlan());
		    		flag = this.isExistIntersectByWeek(oldPatrolPlan, newPatrolPlan, newValueList, oldValueList, oldDeviationMins, newDeviationMins);
		    	}else{
		    		flag = weekToMonthPlanIsExistIntersect(oldPatrolPlan, newPatrolPlan, newValueList, oldDeviationMins, newDeviationMins);
		    	}
		    }else{ // 如果所选的是月计划
		    	if(oldPlanType == PatrolConstUtil.DATE_PLAN) { //如果是日计划
		    		// The plan order is reversed here because dateToMonthPlanIsExistIntersect
		    		// expects the month plan first and the date plan second; the deviations follow
		    		// their plans.
		    		flag = this.dateToMonthPlanIsExistIntersect(newPatrolPlan, oldPatrolPlan, newDeviationMins, oldDeviationMins);
		    	}else if(oldPlanType == PatrolConstUtil.WEEKS_PLAN) { //如果是周计划
		    		oldValueList = PatrolDataUtil.convertToIntValue(oldPatrolPlan.getWeekPlan());
		    		// weekToMonthPlanIsExistIntersect expects the month plan first and the week plan second.
		    		flag = this.weekToMonthPlanIsExistIntersect(newPatrolPlan, oldPatrolPlan, oldValueList, newDeviationMins, oldDeviationMins);
		    	}else{
		    		oldValueList = PatrolDataUtil.convertToIntValue(oldPatrolPlan.getMonthPlan());
		    		newValueList = PatrolDataUtil.convertToIntValue(newPatrolPlan.getMonthPlan());
		    		flag = monthToMonthPlanIsExistIntersect(oldPatrolPlan, newPatrolPlan, newValueList, oldValueList, oldDeviationMins, newDeviationMins);
		    	}
		    }
		    
			// 已发现冲突则停止比较
			if(!"22".equals(flag)){
				break;
			}
		}
		
		return flag;
	}
	
	/**
	 * 根据月模式比较所选计划和已存在计划是否存在交集
	 * @param oldPatrolPlan 存在的计划模式
	 * @param newPatrolPlan 新计划模式
	 * @param newValueList  新计划有效数组
	 * @param oldValueList  已存在的计划数组
	 * @param oldDeviationMins 已存在计划模式的偏离时间
	 * @param newDeviationMins 新计划模式的偏离时间
	 * @return 无冲突返回22，冲突返回00
	 */
	@Override
	public String monthToMonthPlanIsExistIntersect(PatrolPlan oldPatrolPlan,PatrolPlan newPatrolPlan,List<Integer> newValueList,List<Integer> oldValueList,short oldDeviationMins,short newDeviationMins) {
		String flag = "22";
		int oldMonthStartDate = 0;
		int oldMonthEndDate = 0;
		short oldMonthMode = oldPatrolPlan.getMonthMode();
		
		int newMonthStartDate = 0;
		int newMonthEndDate = 0;
		short newMonthMode = newPatrolPlan.getMonthMode();
		
		boolean newPlanIsCrossDay = patrolShiftBiz.planIsCrossDay(newPatrolPlan);
		boolean oldPlanIsCrossDay = patrolShiftBiz.planIsCrossDay(oldPatrolPlan);
		
		// 常规模式.
		if(oldMonthMode == PatrolConstUtil.MONTH_PLAN_REGULAR){	
			oldMonthStartDate = oldPatrolPlan.getMonthStartDate();
			oldMonthEndDate = oldPatrolPlan.getMonthEndDate();
		}
		if(newMonthMode == PatrolConstUtil.MONTH_PLAN_REGULAR) {
			newMonthStartDate = newPatrolPlan.getMonthStartDate();
			newMonthEndDate = newPatrolPlan.getMonthEndDate();
		}
		// Values are month indexes 0 to 11, with 11 and 0 treated as neighbours. A month used only
		// by the new plan can still clash when a cross-day shift spills over a month boundary into
		// it. The first month both plans share settles the result and ends the loop.
		for (int newValue : newValueList) {
			if(!oldValueList.contains(newValue)){
				for (int oldValue : oldValueList) {
					Calendar cal = Calendar.getInstance();
					// The old month directly precedes the new one, with December before January
					// wrapping. Only an old cross-day plan can spill forward, and only if it
					// covers the last day of its month and the new plan covers day 1. Daily mode
					// counts as covering every day.
					if(((newValue -1) < 0 && oldValue == 11) || newValue-1==oldValue){
						if(oldPlanIsCrossDay){
							// 上个月的最后一天
							cal.set(Calendar.MONTH, newValue);
							// Day 1 of month newValue minus one day gives the length of the
							// preceding month in the current year; for example, newValue 2 (March)
							// gives 28 or 29.
							cal.set(Calendar.DAY_OF_MONTH,1); 
							cal.add(Calendar.DAY_OF_MONTH, -1);
							int lastDayOfOldMonth=cal.get(Calendar.DAY_OF_MONTH);
							
							if((newMonthMode == PatrolConstUtil.MONTH_PLAN_REGULAR && newMonthStartDate == 1 || newMonthMode == PatrolConstUtil.MONTH_PLAN_DAILY) && (oldMonthMode == PatrolConstUtil.MONTH_PLAN_REGULAR && oldMonthEndDate == lastDayOfOldMonth || oldMonthMode == PatrolConstUtil.MONTH_PLAN_DAILY)){
								flag = planIsExistIntersect(oldPatrolPlan, newPatrolPlan, oldDeviationMins, newDeviationMins);
								// This break leaves only the inner loop, so later new months are
								// still checked and can assign flag again.
								break;
							}
						}
					}else if(newValue+1==oldValue || newValue == 11 && oldValue == 0){
						if(newPlanIsCrossDay){
							// 新计划所在月的最后一天
							cal.set(Calendar.MONTH, newValue + 1);
							// Calendar is lenient, so month index 12 for December rolls into
							// January of the next year, and stepping back one day gives 31.
							cal.set(Calendar.DAY_OF_MONTH,1); 
							cal.add(Calendar.DAY_OF_MONTH, -1);
							int lastDayOfNewMonth=cal.get(Calendar.DAY_OF_MONTH);
							if((oldMonthMode == PatrolConstUtil.MONTH_PLAN_REGULAR && oldMonthStartDate == 1 || oldMonthMode == PatrolConstUtil.MONTH_PLAN_DAILY) && (newMonthMode == PatrolConstUtil.MONTH_PLAN_REGULAR && newMonthEndDate == lastDayOfNewMonth || newMonthMode == PatrolConstUtil.MONTH_PLAN_DAILY)) {
								flag = planIsExistIntersect(oldPatrolPlan, newPatrolPlan, oldDeviationMins, newDeviationMins);
								break;
							}
						}
					}
				}
			}else{
				// 如果存在相同的值，并且都是"常规"模式时
				if(oldMonthMode == PatrolConstUtil.MONTH_PLAN_REGULAR && newMonthMode == PatrolConstUtil.MONTH_PLAN_REGULAR) {
					// With both plans regular, the day ranges are tested for inclusive overlap;
					// for example, old 10-15 and new 15-20 overlap on day 15.
					if(oldMonthEndDate>=newMonthStartDate && oldMonthStartDate<=newMonthEndDate) {
						flag = planIsExistIntersect(oldPatrolPlan, newPatrolPlan, oldDeviationMins, newDeviationMins);
					}else if(oldPlanIsCrossDay && newPlanIsCrossDay){
						if(oldMonthStartDate<=newMonthEndDate + 1 && newMonthStartDate<=oldMonthEndDate+1){
							flag = planIsExistIntersect(oldPatrolPlan, newPatrolPlan, oldDeviationMins, newDeviationMins);
						}
					}else if(oldPlanIsCrossDay){
						if(oldMonthStartDate<=newMonthEndDate && newMonthStartDate<=oldMonthEndDate + 1){
							flag = planIsExistIntersect(oldPatrolPlan, newPatrolPlan, oldDeviationMins, newDeviationMins);
						}
					}else if(newPlanIsCrossDay){
						if(oldMonthStartDate<=newMonthEndDate + 1 && newMonthStartDate<=oldMonthEndDate){
							flag = planIsExistIntersect(oldPatrolPlan, newPatrolPlan, oldDeviationMins, newDeviationMins);
						}
					}
				}else{
					// A plan in daily mode runs on every day of a shared month, so only the shift
					// times decide.
					flag = planIsExistIntersect(oldPatrolPlan, newPatrolPlan, oldDeviationMins, newDeviationMins);
				}
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Flattens the plan's shifts into start, end, start, end order; the comparison methods read
	 * pair i at positions 2i and 2i+1. A plan without shifts yields an empty list.
	 */
	@Override
	public List<Time> getPlanShiftTimeSeg(int planId) {
		List<Time> shiftTimeList = new ArrayList<Time>();
		List<PatrolShift> patrolShiftList = this.patrolShiftBiz.getPatrolShiftByPlanId(planId);
		for (PatrolShift patrolShift : patrolShiftList) {
			shiftTimeList.add(patrolShift.getStartTime());
			shiftTimeList.add(patrolShift.getEndTime());
		}
		return shiftTimeList;
	}
	
	/**
	 * The codes are "22" for no conflict and "00" for a shift-time conflict. Two cross-day plans
	 * always conflict. When only one plan is cross-day, its list and deviation go first into
	 * existCrossDayShiftCompare.
	 */
	@Override
	public String planIsExistIntersect(PatrolPlan oldPatrolPlan,PatrolPlan newPatrolPlan,short oldDeviationMins,short newDeviationMins){
		String flag = "22";
		// 获取计划对应的班次时间段
		List<Time> oldShiftTimeList = getPlanShiftTimeSeg(oldPatrolPlan.getId());
		// 获取计划对应的班次时间段
		List<Time> newShiftTimeList = getPlanShiftTimeSeg(newPatrolPlan.getId());
		// 新计划是否跨天的标志位
		boolean newPlanIsCrossDay = patrolShiftBiz.planIsCrossDay(newPatrolPlan);
		// 老计划是否跨天的标志位
		boolean oldPlanIsCrossDay = patrolShiftBiz.planIsCrossDay(oldPatrolPlan);
		
		// 如果两个都是跨天的计划，直接冲突
		if(newPlanIsCrossDay && oldPlanIsCrossDay) {
			flag = "00";
		}else if(oldPlanIsCrossDay && !newPlanIsCrossDay){ // 如果老计划是跨天计划
			flag = existCrossDayShiftCompare(oldShiftTimeList, newShiftTimeList, oldDeviationMins, newDeviationMins);
		}else if(newPlanIsCrossDay && !oldPlanIsCrossDay) { // 如果新计划是跨天计划
			flag = existCrossDayShiftCompare(newShiftTimeList, oldShiftTimeList, newDeviationMins, oldDeviationMins);
		}else { // 如果这两个计划都不是跨天计划
			flag = unCrossDayShiftCompare(oldShiftTimeList, newShiftTimeList, newDeviationMins, oldDeviationMins);
		}
		
		return flag;
	}
	
	/**
	 * Expects the first list and deviation to belong to the cross-day plan. Each shift pair is
	 * widened by its deviation, and any overlap returns "00" at once. Otherwise, after each inner
	 * pass, flag is set from unCrossDayShiftCompare on the old list without its first pair. The
	 * result is therefore that last comparison's outcome, or "22" when either list has no pairs.
	 */
	@Override
	public String existCrossDayShiftCompare(List<Time> oldShiftTimeList,List<Time> newShiftTimeList,short oldDeviationMins,short newDeviationMins){
		String flag = "22";
		for (int i=0;i<oldShiftTimeList.size()/2;i++) {
			// 获取计划的开始结束时间
			Time oldStartTime = oldShiftTimeList.get(2*i);
			Time oldEndTime = oldShiftTimeList.get(2*i+1);
			// 根据班次时间和计划偏离时间计算得到开始和结束时间
			List<Time> oldShiftTimes = this.getShiftTimeList(oldStartTime, oldEndTime, oldDeviationMins);
			Time sTime = oldShiftTimes.get(0);
			Time eTime = oldShiftTimes.get(1);
			for (int j=0;j<newShiftTimeList.size()/2;j++) {
				// 新计划的开始结束时间
				Time newStartTime = newShiftTimeList.get(2*j);
				Time newEndTime = newShiftTimeList.get(2*j+1);
				// 根据班次时间和计划偏离时间计算得到开始和结束时间
				List<Time> newShiftTimes = this.getShiftTimeList(newStartTime, newEndTime, newDeviationMins);
				Time newSTime = newShiftTimes.get(0);
				Time newETime = newShiftTimes.get(1);
				
				// These day bounds split a cross-day range into a same-day part and a next-day
				// part. Like the times from getShiftTimeList, they are built from hours, minutes
				// and seconds, so before and after compare time of day.
				Time timeE = new Time(23,59,59);
				Time timeS = new Time(0,0,0);
				
				/**
				 * 老计划的班次是跨天班次
				 */
				if(!sTime.before(eTime)){
					// 新计划时间段与跨天班次的当天部分或次日部分有交集
					if((!newSTime.after(timeE) && !sTime.after(newETime)) || (!newSTime.after(eTime) && !timeS.after(newETime))) {
						flag = "00";
						return flag;
					}
				}else {
					// 老计划的班次不跨天，且与新计划时间段有交集
					if(!newSTime.after(eTime) && !sTime.after(newETime)) {
						flag = "00";
						return flag;
					}
				}
				
				// subList gives a view of the old list without its first pair. With a single pair
				// the view is empty and the comparison yields "22".
				List<Time> tempShiftTimeList = oldShiftTimeList.subList(2, oldShiftTimeList.size());
				flag = unCrossDayShiftCompare(tempShiftTimeList,newShiftTimeList,oldDeviationMins,newDeviationMins);
			}
		}
		return flag;
	}
	
	/**
	 * Runs the point-in-range test in both directions because a range that wholly contains another
	 * has no endpoint inside it. For example, new 08:00-18:00 against old 09:00-10:00 is caught
	 * only when the old endpoints are tested inside the widened new range. A hit in either
	 * direction gives "00".
	 */
	@Override
	public String unCrossDayShiftCompare(List<Time> oldShiftTimeList,List<Time> newShiftTimeList,short oldDeviationMins,short newDeviationMins){
		String flag = "22";
		
		// 列表1每个时间段跟列表2中每个班次作比较
		String flagON = compareShiftByList(oldShiftTimeList, newShiftTimeList, oldDeviationMins);
		// 列表2每个时间段跟列表1中每个班次作比较
		String flagNO = compareShiftByList(newShiftTimeList, oldShiftTimeList, newDeviationMins);
		
		if("00".equals(flagNO) || "00".equals(flagON)) {
			flag = "00";
		}
		return flag;
	}

	/**
	 * Widens each pair of the first list by deviationMins and checks whether any time in the
	 * second list, starts and ends alike and not widened, lies inside it inclusively. The first
	 * hit returns "00". An exception is logged and "22" is returned.
	 */
	@Override
	public String compareShiftByList(List<Time> shiftTimeList1, List<Time> shiftTimeList2,short deviationMins) {
		String flag = "22";
		boolean breakflag = false;
		try {
			// 列表1每个时间段跟列表2中每个班次作比较
			for (int i=0;i<shiftTimeList1.size()/2;i++) {
				// 计划的开始结束时间
				Time startTime = shiftTimeList1.get(2*i);
				Time endTime = shiftTimeList1.get(2*i+1);
				// 根据班次时间和计划偏离时间计算得到开始和结束时间
				List<Time> shiftTimes = this.getShiftTimeList(startTime, endTime, deviationMins);
				
				Time sTime = shiftTimes.get(0);
				Time eTime = shiftTimes.get(1);
				
				for (int j=0;j<shiftTimeList2.size();j++) {
					Time shiftTime = shiftTimeList2.get(j);
					if((shiftTime.after(sTime) || shiftTime.equals(sTime)) && (shiftTime.before(eTime) || shiftTime.equals(eTime))) {
						flag = "00";
						breakflag = true;
						break;
					}
				}
				
				if(breakflag) {
					return flag;
				}
			}
		} catch (Exception e) {
			logger.error("error", e);
		}

		return flag;
	}
	
	/**
	 * Any route still referencing the plan blocks editing with a business exception; an unused
	 * plan returns normally.
	 */
	@Override
	public void validatePlanIsUsed(int patrolPlanId) {
		List<PatrolRoute> patrolRoutes = this.patrolRouteBiz.findBy("patrolPlan.id", patrolPlanId);
		if(patrolRoutes.size()>0) {
			throw new ZKBusinessException("500","${patrol_patrolPlan_warnEditPlan}");
		}
	}
	
	/**
	 * 根据周模式比较所选计划和已存在计划是否存在交集
	 * @param oldPatrolPlan 存在的计划模式
	 * @param newPatrolPlan 新计划模式
	 * @param newValueList  新计划有效数组
	 * @param oldValueList  已存在的计划数组
	 * @param oldDeviationMins 已存在计划模式的偏离时间
	 * @param newDeviationMins 新计划模式的偏离时间
	 * @return 返回状态码，[22：没有冲突的计划；00：存在冲突的计划]
	 */
	@Override
	public String isExistIntersectByWeek(PatrolPlan oldPatrolPlan,PatrolPlan newPatrolPlan,List<Integer> newValueList,List<Integer> oldValueList,short oldDeviationMins,short newDeviationMins){
		String flag = "22";
		// 新计划是否跨天的标志位
		boolean newPlanIsCrossDay = patrolShiftBiz.planIsCrossDay(newPatrolPlan);
		// 老计划是否跨天的标志位
		boolean oldPlanIsCrossDay = patrolShiftBiz.planIsCrossDay(oldPatrolPlan);
		// Values are weekday indexes 0 to 6, with 6 and 0 adjacent. A shared day triggers the
		// shift comparison and ends the whole loop.
		for (int newValue : newValueList) {
			if(oldValueList.contains(newValue)){
				flag = planIsExistIntersect(oldPatrolPlan, newPatrolPlan, oldDeviationMins, newDeviationMins);
				break;
			}
			// Adjacent days matter only when a plan is cross-day, because its shift runs into the
			// next day. Such a match leaves only the inner loop, so a later day can assign flag
			// again.
			if(newPlanIsCrossDay || oldPlanIsCrossDay){
				for (int oldValue : oldValueList) {
					if((newValue -1) < 0 && oldValue == 6 || newValue == 6 && oldValue == 0 || newValue-1==oldValue || newValue+1==oldValue){
						flag = planIsExistIntersect(oldPatrolPlan, newPatrolPlan, oldDeviationMins, newDeviationMins);
						break;
					}
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * 根据日期模式比较所选计划和已存在计划是否存在交集
	 * @param monthPatrolPlan 月计划
	 * @param datePatrolPlan 日期计划
	 * @param monthDeviationMins 月计划的偏离时间
	 * @param dateDeviationMins 日期计划的偏离时间
	 * @return 无冲突返回22，冲突返回00
	 */
	@Override
	public String dateToMonthPlanIsExistIntersect(PatrolPlan monthPatrolPlan,PatrolPlan datePatrolPlan,short monthDeviationMins,short dateDeviationMins) {
		String flag = "22";
		List<Integer> monthList = PatrolDataUtil.convertToIntValue(monthPatrolPlan.getMonthPlan());
		int monthStartDate = 0;
		int monthEndDate = 0;
		
		// 常规模式.
		if(monthPatrolPlan.getMonthMode()==PatrolConstUtil.MONTH_PLAN_REGULAR){	
			monthStartDate = monthPatrolPlan.getMonthStartDate();				// 月计划开始天数
			monthEndDate = monthPatrolPlan.getMonthEndDate();					// 月计划结束天数
		}
		
		// 日期计划跨越的每个月分别比较该月内的天数
		Calendar cal = Calendar.getInstance();
		cal.setTime(datePatrolPlan.getStartDate());
		// Walks the date plan month by month and stops at the first conflict. In each month the
		// covered days run from the plan's start day (its real start in the first month, 1
		// afterwards) up to 31, or up to the plan's end day in its final month. 31 serves as an
		// upper bound for any month in the overlap test.
		while("22".equals(flag) && !DateUtil.isAfter(cal.getTime(), datePatrolPlan.getEndDate())) {
			int month = cal.get(Calendar.MONTH);
			int dateStartDay = cal.get(Calendar.DATE);  			// 日期计划在该月的开始日
			// Moving to the first of the next month before computing the end day is what detects
			// the final month. Example: March 20 to April 5 gives March 20-31, then April 1-5. A
			// regular month plan on days 1-10 misses March (20 > 10) but meets April if April is
			// listed.
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.DATE, 1);
			int dateEndDay = DateUtil.isAfter(cal.getTime(), datePatrolPlan.getEndDate()) ? datePatrolPlan.getEndDate().getDate() : 31;	// 日期计划在该月的结束日
			// monthList entries are compared with Calendar.MONTH, so they are 0-based month
			// indexes.
			if(monthList.contains(month)){
				if(monthPatrolPlan.getMonthMode().equals(PatrolConstUtil.MONTH_PLAN_DAILY)) { // "每月"模式直接和所选的计划发生冲突
					flag = planIsExistIntersect(monthPatrolPlan, datePatrolPlan, monthDeviationMins, dateDeviationMins);
				}else if(dateStartDay <= monthEndDate && dateEndDay >= monthStartDate) { // "常规"模式判断如果在计划的开始结束天数之间则冲突
					flag = planIsExistIntersect(monthPatrolPlan, datePatrolPlan, monthDeviationMins, dateDeviationMins);
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * 根据周模式比较所选计划和已存在的月计划是否存在交集
	 * @param monthPatrolPlan 月计划
	 * @param weekPatrolPlan 周计划
	 * @param weekDayList  周计划有效数组
	 * @param monthDeviationMins 月计划的偏离时间
	 * @param weekDeviationMins 周计划的偏离时间
	 * @return 无冲突返回22，冲突返回00
	 */
	@Override
	public String weekToMonthPlanIsExistIntersect(PatrolPlan monthPatrolPlan,PatrolPlan weekPatrolPlan,List<Integer> weekDayList,short monthDeviationMins,short weekDeviationMins) {
		String flag = "22";
		// 先比较两个计划的班次时间
		flag = planIsExistIntersect(monthPatrolPlan, weekPatrolPlan, monthDeviationMins, weekDeviationMins);
		
		int nowMonth = DateUtil.month();				// 获取当前月份
		int dayOfMonth = DateUtil.dayOfMonth();			// 获取当前月的几号
		// DateUtil.month() is lowered by one to match the 0-based month indexes of the month plan.
		nowMonth = nowMonth - 1;
		short monthMode = monthPatrolPlan.getMonthMode();	// 获取月计划的模式
		int monthStartDate = 0;						// 月计划开始天数
		int monthEndDate = 0;						// 月计划结束天数
		
		// 如果是"常规"模式
		if(monthMode == PatrolConstUtil.MONTH_PLAN_REGULAR){	
			monthStartDate = monthPatrolPlan.getMonthStartDate();
			monthEndDate = monthPatrolPlan.getMonthEndDate();
		}
		
		// 如果班次时间存在冲突："00"
		if(flag == "00"){
			List<Integer> existMonthList = PatrolDataUtil.convertToIntValue(monthPatrolPlan.getMonthPlan());  // 获取已存在的计划中月计划中的月
			// 如果是"常规"模式并且天数跨度小于7天
			if(monthMode == PatrolConstUtil.MONTH_PLAN_REGULAR && (monthEndDate - monthStartDate) < 7){
				for (int month : existMonthList) {
					// 当前月是否在已存在计划的月之间且当前月天是否在现有的计划中
					if(nowMonth == month && (dayOfMonth >= monthStartDate && dayOfMonth <= monthEndDate)){
						List<Integer> todayWeekDayList = new ArrayList<Integer>();
						// DateUtil.dayOfWeek() minus one serves as today's weekday index, in the
						// same form as weekDayList.
						todayWeekDayList.add(DateUtil.dayOfWeek() - 1);
						flag = this.isExistIntersectByWeek(monthPatrolPlan, weekPatrolPlan, weekDayList, todayWeekDayList, monthDeviationMins, weekDeviationMins);
						break;
					}
				}
			}else{// 如果是"每月"模式或者天数跨度不小于7天
				flag = "00";
			}
		}
		
		return flag;
	}
	
	/**
	 * Rewrites every route of the plan in Redis with the updated plan attached. A route with
	 * ongoing status stops the loop with a business exception, after the routes before it in the
	 * list have already been sent.
	 */
	@Override
	public void operatePlanDataInRedis(PatrolPlan patrolPlan) {
		int planId = patrolPlan.getId();
		// 根据planId查询巡更线路
		List<PatrolRoute> patrolRouteList = this.patrolRouteBiz.findBy("patrolPlan.id", planId);
		if(patrolRouteList.size() > 0) {
			for (PatrolRoute patrolRoute : patrolRouteList) {
				if(patrolRoute.getStatus() != PatrolConstUtil.ROUTE_STATUS_ONGOING) {
					patrolRoute.setPatrolPlan(patrolPlan);
					patrolDataToRedis.operateDataToRedis(patrolRoute);
				}else {
					throw new ZKBusinessException("500","${patrol_route_routeNotAllowEdit}");
				}
			}
		}
	}

	/**
	 * The plan has expired when its last running date is before nowDate, or equals nowDate and
	 * endTime has passed. For a cross-day plan, the end date is first offset by
	 * DateUtil.beforeOrAfterCalendar(endDate, 0, 0, 1), because its shift finishes after its start
	 * date. The equality test needs nowDate at the same precision as the parsed date.
	 */
	@Override
	public boolean planIsExpireByDate(Date endDate, Time endTime, boolean isCrossDay, Date nowDate, Time nowTime) {
		boolean flag = false;
		Date eDate = DateUtil.parseDate(endDate.toString());
		if(isCrossDay) {
			Calendar endDateCal = DateUtil.beforeOrAfterCalendar(endDate, 0, 0, 1);
			eDate = DateUtil.parseDate(EnvironmentUtil.fmtShortDate(endDateCal.getTime()));
		}
		if( eDate.before(nowDate) || ( eDate.equals(nowDate) && endTime.before(nowTime) ) ) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * monthPlan is read as a character mask in which '1' at position i marks month index i.
	 * Scanning from the left, replaceFirst clears the '1' just found, so when none remains, i is
	 * the last active month and only that month decides. Example: 001100000000 with nowMonth 5
	 * clears index 2, then index 3, and 3 < 5 means expired.
	 */
	@Override
	public boolean planIsExpireByMonth(PatrolPlan plan, Time endTime, boolean isCrossDay, Time nowTime) {
		boolean flag = false;
		short planMode = plan.getMonthMode();	
		String monthPlan = plan.getMonthPlan();
		int eDayOfMonth = 0;
		
		int nowMonth = DateUtil.month() - 1;									// 本月
		int dayOfMonth = DateUtil.dayOfMonth();			// 当前是本月几号
		
		// 如果是"常规"模式
		if(planMode==PatrolConstUtil.MONTH_PLAN_REGULAR){	
			eDayOfMonth = plan.getMonthEndDate();					// 月计划结束天数
		}
		
		// 循环有效的月
		for(int i = 0;i<monthPlan.length();i++) {
			if(monthPlan.charAt(i) == '1') {
				monthPlan = monthPlan.replaceFirst("1","0"); 
				if(!monthPlan.contains("1")) {									
					if(i < nowMonth) {																								// 如果还月的循环已经过了，那么就是过期的
						if(isCrossDay) {																							// 如果是跨天计划，那么最后的结束月份不用再算计划的结束时间的问题。（月和时都不用考虑）
							Calendar cal=Calendar.getInstance();
							cal.set(Calendar.MONTH, i);
							cal.set(Calendar.DAY_OF_MONTH,1); 
							cal.add(Calendar.MONTH, 1);
							cal.add(Calendar.DAY_OF_MONTH,-1);															//加上一个月，设置为该月最后一天 
							
							// A cross-day plan whose last month was the previous one can still be
							// finishing on day 1 of this month. It counts as expired only after
							// that day, or when its last month is older still.
							if((i + 1) < nowMonth || dayOfMonth != DateUtil.firstDayOfMonth().getDate()) {
								flag = true;
							}
							break;
						}else {
							flag = true;
							break;
						}
					}else if(i==nowMonth) {																						// 如果i==nowMonth，并且i==有效循环的最后一个月。那么以计划的结束时间来判断
						if(planMode==PatrolConstUtil.MONTH_PLAN_REGULAR) {
							
							if(isCrossDay) {
								// In the current month a regular cross-day plan runs until the day
								// after its end day. It has expired once today is past end+1, or
								// on end+1 after endTime when end+1 is before the month's last
								// day.
								if((eDayOfMonth + 1) < dayOfMonth) {
									flag = true;
									break;
								}else if((eDayOfMonth + 1) < DateUtil.lastDayOfMonth().getDate() && (eDayOfMonth + 1) == dayOfMonth && endTime.before(nowTime)){
									flag = true;
									break;
								}
							}else if(eDayOfMonth < dayOfMonth) {												//如果不是跨天，如果月的结束天小于当前月的多少天,那么必然是已经结束了的	
								flag = true;
								break;
							}else if(eDayOfMonth == dayOfMonth && endTime.before(nowTime)) {
								flag = true;
								break;
							}
						}					
					}
				}					
			}
		}
		return flag;
	}

	@Override
	public List<PatrolPlan> getPatrolPlansByRouteId(int routeId) {
		return dao.getPatrolPlansByRouteId(routeId);
	}
	
	/**
	 * Returns the shift widened by deviationMins on both sides as [start, end]; seconds are
	 * dropped because both results start from 00:00:00. Example: 08:10-17:50 with 15 minutes gives
	 * 07:55 and 18:05. The deprecated Date setters normalise out-of-range values, so an hour of -1
	 * or 24 moves to the neighbouring day.
	 */
	@Override
	public List<Time> getShiftTimeList(Time startTime, Time endTime, short deviationMins) {
		Time sTime = new Time(0,0,0);
		Time eTime = new Time(0,0,0);
		List<Time> shiftTimesList = new ArrayList<Time>();
		if(startTime.getMinutes()-deviationMins < 0 ) {
			sTime.setHours(startTime.getHours()-1);
			sTime.setMinutes(startTime.getMinutes()+60-deviationMins);
		}else {
			sTime.setHours(startTime.getHours());
			sTime.setMinutes(startTime.getMinutes()-deviationMins);
		}
		
		if((endTime.getMinutes()+deviationMins)>=60) {
			eTime.setHours(endTime.getHours()+1);
			eTime.setMinutes(deviationMins+endTime.getMinutes()-60);
		}else {
			eTime.setHours(endTime.getHours());
			eTime.setMinutes(deviationMins+endTime.getMinutes());
		}
		shiftTimesList.add(sTime);
		shiftTimesList.add(eTime);
		return shiftTimesList;
	}


}
