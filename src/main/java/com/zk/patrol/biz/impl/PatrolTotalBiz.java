/*
 * Builds the daily patrol statistics. statisticsMain first picks the routes of enabled plans whose
 * cycle covers the day being counted, then writes one route total per route and one person total
 * per route member from the same list. Cross-day plans are checked against yesterday, other plans
 * against today. Today's stored totals are looked up by route name (and pin for person totals) and
 * reused, so a repeated run merges over them. The patrol counts themselves come from the
 * transaction service.
 */
package com.zk.patrol.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.IPatrolGroupBiz;
import com.zk.patrol.biz.IPatrolPersonBiz;
import com.zk.patrol.biz.IPatrolPlanBiz;
import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.biz.IPatrolShiftBiz;
import com.zk.patrol.biz.IPatrolTotalBiz;
import com.zk.patrol.biz.IPatrolTransactionBiz;
import com.zk.patrol.dao.IPatrolTotalDao;
import com.zk.patrol.entity.PatrolGroup;
import com.zk.patrol.entity.PatrolPerson;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolTotal;
import com.zk.patrol.util.PatrolConstUtil;
import com.zk.pers.entity.PersCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PatrolTotalBiz extends BaseBiz<PatrolTotal, IPatrolTotalDao> implements IPatrolTotalBiz {
	
	@Autowired 
	private IPatrolPlanBiz planBiz;
	
	@Autowired 
	private IPatrolShiftBiz shiftBiz;
	
	@Autowired
	private IPatrolPersonBiz personBiz;

	@Autowired
	private IPatrolGroupBiz groupBiz;
	
	@Autowired
	private IPatrolTransactionBiz transBiz;
	
	@Autowired
	private IPatrolRouteBiz patrolRouteBiz;
	
	
	@Override
	public void statisticsMain() throws Exception {
		Date today = new Date();
		
		// Both passes get the same filtered list, so route totals and person totals always cover
		// the same routes.
		List<PatrolRoute> todayStatisticRoute = this.getStatisticsRouteToday(today);
		this.statisticRoute(todayStatisticRoute);
		this.statisticPerson(todayStatisticRoute);
		
	}
	
	/**
	 * 获得某天的日期的巡更线路
	 * @param today 要统计的日期
	 * @return 今天可统计的巡更线路
	 */
	public List<PatrolRoute> getStatisticsRouteToday(Date today) {
		Calendar now = Calendar.getInstance();   
		now.setTime(today); 
		
		Calendar lastDay = Calendar.getInstance();   
		lastDay.setTime(today); 
		// Calendar.add rolls the month and year, so a today on the 1st of a month gives the last
		// day of the previous month.
		lastDay.add(Calendar.DATE, -1);
		
		// 获取启用的巡更计划的巡更线路
		List<PatrolRoute> enablePatrolRoute = patrolRouteBiz.getEnableStatisticPatrolPlan(lastDay.getTime());
				
				
		// The routes are copied so they can be removed from retList while enablePatrolRoute is
		// iterated, which would otherwise throw ConcurrentModificationException.
		List<PatrolRoute> retList = new ArrayList<PatrolRoute>(); 
		retList.addAll(enablePatrolRoute);
		
													
		// 判断根据周期判断今天是否需要统计
		for (PatrolRoute route : enablePatrolRoute) {
			
			//按天计划, 判断今天是否要统计这个计划
			if (route.getPatrolPlan().getCycleType() == PatrolConstUtil.DATE_PLAN) {
				// The whole plan date is compared (a range may span months); cross-day shifts finish
				// after midnight, so they are checked against yesterday as in the plans below.
				if (!this.isStatisticInDatePlan(shiftBiz.planIsCrossDay(route.getPatrolPlan()) ? lastDay : now, route.getPatrolPlan())) {
					retList.remove(route);
				}
			}
			
			// 按周计划，判断今天是不是星期几
			if (route.getPatrolPlan().getCycleType() == PatrolConstUtil.WEEKS_PLAN) {
				// A cross-day shift started on the previous day, so that day's weekday decides
				// whether it is counted.
				if(shiftBiz.planIsCrossDay(route.getPatrolPlan())){
					if (!this.isStatisticInWeekPlan(lastDay, route.getPatrolPlan())) {
						retList.remove(route);
					}
				}else{
					if (!this.isStatisticInWeekPlan(now, route.getPatrolPlan())) {
						retList.remove(route);
					}	
				}
				
			}
			
			// 按月计划， 判断今天是不是在月计划周期中
			if (route.getPatrolPlan().getCycleType() == PatrolConstUtil.MONTH_PLAN) {
				// As with week plans, cross-day month plans are judged by yesterday's month and
				// day.
				if(shiftBiz.planIsCrossDay(route.getPatrolPlan())){
					if (!this.isStatisticInMonthPlan(lastDay, route.getPatrolPlan())) {
						
						retList.remove(route);
					}
				}else{
					if (!this.isStatisticInMonthPlan(now, route.getPatrolPlan())) {
					
						retList.remove(route);
					}  
				}
							
			}
		}
		return retList;
	}
	
	/**
	 * 判断指定日期是否在巡更计划的日期中
	 * @param now 指定要统计的日期
	 * @param plan 巡更计划
	 * @return true 如果要统计的日期在指定巡更计划的日期区间中， false 否则
	 */
	@Override
	public boolean isStatisticInDatePlan(Calendar now, PatrolPlan plan) {
		
		boolean flag = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Formatting and reparsing drops the time of day, so the check compares whole days and
			// both start and end days count when the plan dates are stored at midnight.
			Date eventDate = sdf.parse(sdf.format(now.getTime()));
			if (eventDate.compareTo(plan.getStartDate()) >= 0 && eventDate.compareTo(plan.getEndDate()) <= 0) {
				flag = true;
			}
		} catch (ParseException e) {
			// The checked ParseException is rethrown as a business exception carrying the same
			// message.
			throw new ZKBusinessException(e.getMessage());
		}
		return flag;
	}
	
	/**
	 * 判断指定日期是否在周计划
	 * @param time 要统计的时间
	 * @param plan 巡更计划
	 * @return true 指定的统计时间在巡更计划中，false 否则
	 */
	@Override
	public boolean isStatisticInWeekPlan(Calendar time , PatrolPlan plan) {
		String weekPlan = plan.getWeekPlan();
		boolean flag = false;
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekPlan holds one '1' or other
		// char per day starting at Sunday; a Wednesday (4) reads index 3, and a string shorter
		// than 7 chars can throw StringIndexOutOfBoundsException.
		if ('1' == weekPlan.charAt(time.get(Calendar.DAY_OF_WEEK) - 1)) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 判断指定日期是否在月计划
	 * @param time 要统计的时间
	 * @param monthPlan 巡更计划
	 * @return true 指定的统计时间在巡更计划中，false 否则
	 */
	@Override
	public boolean isStatisticInMonthPlan(Calendar time, PatrolPlan monthPlan) {
		boolean flag = false;
		String monthPlanStr = monthPlan.getMonthPlan();
		// Calendar.MONTH is zero-based, so monthPlanStr has one char per month with January at
		// index 0. In daily mode every day of a marked month counts.
		if (monthPlan.getMonthMode().shortValue() == PatrolConstUtil.MONTH_PLAN_DAILY) {
			if ('1' == monthPlanStr.charAt(time.get(Calendar.MONTH))) {
				flag = true;
			}
		} else {
			// Otherwise the day of month must also lie in the inclusive range
			// monthStartDate..monthEndDate; with 5..20, the 12th counts and the 21st does not.
			if (monthPlanStr.charAt(time.get(Calendar.MONTH)) == '1') {
				if(monthPlan.getMonthStartDate().shortValue() <= time.get(Calendar.DATE) 
						&& time.get(Calendar.DATE) <= monthPlan.getMonthEndDate().shortValue()) {
					flag = true;
				}
			}
		}
		return flag;
	}
	
	public void statisticRoute(List<PatrolRoute> routeList) throws ParseException, JSONException {
		// Tells the transaction service to count for the whole route rather than for one person.
		final String flag = "routeTotal";
		for (PatrolRoute route : routeList) {
			String patrolPersonsNames = "";
			String routeName = route.getName();
			String planName = route.getPatrolPlan().getName();
			List<PatrolPerson> patrolPersons = getPersonsInPatrolRoute(route);
			Date today = new Date();
			// Today's route totals (type 1) are fetched again for each route; if several share the
			// route name, the last one wins.
			List<PatrolTotal> routeTotals = this.getTodayTotals(today, (short) 1);
			// A new total is used when today has none for this route yet.
			PatrolTotal total = new PatrolTotal();
			if(Validator.isNotNull(routeTotals)){
				for(PatrolTotal routeTotal:routeTotals){
					if(routeTotal.getRouteName().equals(route.getName())){
						total = routeTotal;
					}
				}
				
			}
			
			//根据routeName/planName修改所有的统计记录次数
			total.setTotalType((short)1);
			// The service gets the person count and returns the total to keep, which replaces the
			// local one.
			total = this.transBiz.getPatrolTotalTimesByTrans(route, null, flag, total, patrolPersons.size());
			total.setTotalDate(new Date());
			total.setRouteName(routeName);
			total.setPlanName(planName);
			// Name, pin and card numbers are overwritten for each person, so after the loop they
			// hold the last person's values, while patrolPersons accumulates every name with a
			// trailing comma, e.g. "A,B," for two people.
			for(int i = 0; i < patrolPersons.size(); i++) {
				String patrolPersonName = ""; 
				if(StringUtils.isNotBlank(patrolPersons.get(i).getPerson().getName())) {
					patrolPersonName = patrolPersonName + patrolPersons.get(i).getPerson().getName().trim();
				}
				
				// The last name is added only when the language pack is not 1, separated by a
				// space only if a first name exists.
				if(StringUtils.isNotBlank(patrolPersons.get(i).getPerson().getLastName())
						&& (LicenseCheckUtil.getLanguagePack() != 1)) {
					patrolPersonName = patrolPersonName + (StringUtils.isNotBlank(patrolPersons.get(i).getPerson().getName())?" ":"") 
							+ patrolPersons.get(i).getPerson().getLastName().trim();
				}
				
				if(StringUtils.isNotBlank(patrolPersonName)) {
					total.setName(patrolPersonName);
					patrolPersonsNames = patrolPersonsNames + total.getName()+",";
					total.setPatrolPersons(patrolPersonsNames);
				}
				else {
					// With no usable name, the pin stands in as the person's name.
					total.setName(patrolPersons.get(i).getPerson().getPin());
					patrolPersonsNames = patrolPersonsNames + total.getName()+",";
					total.setPatrolPersons(patrolPersonsNames);
				}
				total.setPin(patrolPersons.get(i).getPerson().getPin());
				Set<PersCard> cardSet = patrolPersons.get(i).getPerson().getPersCardSet();
				// All the person's cards, each followed by a comma.
				String cardNos = "";
				for(PersCard card:cardSet){
					cardNos = cardNos + card.getCardNo()+",";
				}
				total.setCardNo(cardNos);
				
				
			}
			// A route with no persons is still merged, with its name fields left as they were.
			this.merge(total);
		}
				
	}
	
	public void statisticPerson(List<PatrolRoute> routeList) throws ParseException, JSONException {
		Date today = new Date();
		// Fetched once before the loop, so totals merged during this run are not in the list.
		List<PatrolTotal> personTotals = this.getTodayTotals(today, (short) 0);
		final String flag = "personTotal";
		for (PatrolRoute route : routeList) {
			String routeName = route.getName();
			String planName = route.getPatrolPlan().getName();
			List<PatrolPerson> patrolPersons = getPersonsInPatrolRoute(route);
			for(int i = 0; i < patrolPersons.size(); i++) {
				// A new total per person, so one without a record never takes over another's.
				PatrolTotal total = new PatrolTotal();
				if(Validator.isNotNull(personTotals)){
					for(PatrolTotal patrolTotal:personTotals){
						// A person total is matched on both route name and pin, so one person on
						// two routes keeps two totals.
						if(patrolTotal.getRouteName().equals(route.getName())&&patrolPersons.get(i).getPerson().getPin().equals(patrolTotal.getPin())){
							total = patrolTotal;
						}
					}
					
				}
				
				// Passing the pin makes the service count only this person's patrols.
				total = this.transBiz.getPatrolTotalTimesByTrans(route, patrolPersons.get(i).getPerson().getPin(),flag, total, patrolPersons.size());
				total.setTotalDate(new Date());
				String patrolPersonName = "";
				if(StringUtils.isNotBlank(patrolPersons.get(i).getPerson().getName())) {
					patrolPersonName = patrolPersonName + patrolPersons.get(i).getPerson().getName().trim();
				}
				
				if(StringUtils.isNotBlank(patrolPersons.get(i).getPerson().getLastName())
						&& (LicenseCheckUtil.getLanguagePack() != 1)) {
					patrolPersonName = patrolPersonName + (StringUtils.isNotBlank(patrolPersons.get(i).getPerson().getName())?" ":"") 
							+ patrolPersons.get(i).getPerson().getLastName().trim();
				}
				
				if(StringUtils.isNotBlank(patrolPersonName)) {
					total.setName(patrolPersonName);
				}
				else {
					total.setName(patrolPersons.get(i).getPerson().getPin());
				}
				total.setPin(patrolPersons.get(i).getPerson().getPin());
				Set<PersCard> cardSet = patrolPersons.get(i).getPerson().getPersCardSet();
				String cardNos = "";
				for(PersCard card:cardSet){
					cardNos = cardNos + card.getCardNo()+",";
				}
				total.setCardNo(cardNos);
				total.setRouteName(routeName);
				total.setPlanName(planName);
				// Type 0 marks a person total, type 1 a route total.
				total.setTotalType((short)0);
				
				this.merge(total);
			}
			
		}
		
	}
	
	
	/**
	 * 获取线路中的人员，单人巡更线路，返回为单人，集体巡更线路，返回为巡更组中的人员
	 * @param route 线路
	 * @return 线路中的巡更人员
	 */
	@Override
	public List<PatrolPerson> getPersonsInPatrolRoute(PatrolRoute route) {
		List<PatrolPerson> persons = new ArrayList<PatrolPerson>();
		// getPatrolPersonGroupId holds a person id for single-person routes and a group id
		// otherwise; every other person type is treated as a group.
		int personType = route.getPersonType().shortValue();
		if (personType == PatrolConstUtil.ROUTE_PERSONNEL) {
			PatrolPerson person = personBiz.get(route.getPatrolPersonGroupId());
			if(Validator.isNotNull(person)) {
				persons.add(person);
			}
		} else {
			int groupId = route.getPatrolPersonGroupId();
			PatrolGroup group = groupBiz.get(groupId);
			if(Validator.isNotNull(group)) {
				// A missing person or group leaves the list empty.
				persons.addAll(group.getPatrolPersonSet());
			}
		}
		return persons;
		
	}


	@Override
	public String getRouteTotalDataHqlByParam(String queryConditions, boolean isRouteTotal) {
		return dao.getRouteTotalDataHqlByParam(queryConditions, isRouteTotal);
	}


	/**
	 * totalType is 1 for route totals and 0 for person totals, as the two statistics passes use
	 * it.
	 */
	@Override
	public List<PatrolTotal> getTodayTotals(Date today, Short totalType) {
		return dao.getTodayTotals(today, totalType);
	}

	
}
