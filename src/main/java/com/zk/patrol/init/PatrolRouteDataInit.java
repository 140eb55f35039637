/*
 * At startup, loads every patrol route that has a plan and writes one JSON snapshot per scheduled
 * day, weekday or month into Redis through PatrolRTMonitorStore. A key that already holds data is
 * skipped. initRouteData expands the plan's cycle into keys, and createRouteInRedis builds each
 * route object with its patrol object, shifts and points. formatEmpsInfo fills each point with
 * punch records from the shift window, widened by timeout plus deviation, and derives the point
 * status. The services are @Autowired fields, so the class must be built by Spring before init
 * runs.
 */
package com.zk.patrol.init;

import com.zk.base.util.JSONObjectUtil;
import com.zk.common.bean.InitRunnable;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.IPatrolGroupBiz;
import com.zk.patrol.biz.IPatrolPlanBiz;
import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.biz.IPatrolRoutePointBiz;
import com.zk.patrol.biz.IPatrolShiftBiz;
import com.zk.patrol.biz.IPatrolTotalBiz;
import com.zk.patrol.biz.IPatrolTransactionBiz;
import com.zk.patrol.entity.PatrolGroup;
import com.zk.patrol.entity.PatrolPerson;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolRoutePoint;
import com.zk.patrol.entity.PatrolShift;
import com.zk.patrol.entity.PatrolTransaction;
import com.zk.patrol.redis.impl.PatrolRTMonitorStore;
import com.zk.patrol.util.DateUtil;
import com.zk.patrol.util.PatrolConstUtil;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

public class PatrolRouteDataInit implements InitRunnable {

	@Autowired
	private IPatrolRouteBiz routeBiz;

	@Autowired
	private IPatrolRoutePointBiz routePointBiz;

	@Autowired
	private IPatrolTotalBiz totalBiz;

	@Autowired
	private IPersPersonBiz persPersonBiz;

	@Autowired
	private IPatrolGroupBiz patrolGroupBiz;

	@Autowired
	private IPatrolPlanBiz patrolPlanBiz;

	@Autowired
	private PatrolRTMonitorStore patrolRTMonitorStore;

	@Autowired
	private IPatrolShiftBiz patrolShiftBiz;

	@Autowired
	private IPatrolTransactionBiz patrolTransactionBiz;

	public static Logger logger = Logger.getLogger(PatrolRouteDataInit.class);

	/**
	 * Only adds snapshots for keys that are absent; nothing here removes or rewrites an existing
	 * key.
	 */
	@Override
	public void init() {
		//从数据库中读取巡更计划和路线，将路线数据信息存储到redis中
		initRouteToRedis();
	}

	/**
	 * 从数据库中读取巡更计划和路线，将路线数据信息存储到redis中
	 */
	public void initRouteToRedis() {
		//查询所有关联了巡更计划的巡更线路
		String hql = "from PatrolRoute e where e.patrolPlan is not null";
		// The HQL filter guarantees that route.getPatrolPlan() is non-null inside the loop.
		List<PatrolRoute> allRoutes = routeBiz.find(hql);
		// A null or empty result leaves Redis unchanged. Each route's plan is replaced by the
		// object patrolPlanBiz.get returns for its id before initRouteData reads cycle, dates and
		// shifts from it.
		if (allRoutes != null && allRoutes.size() > 0) {
			//循环遍历每条线路，存储到redis中
			for (PatrolRoute route : allRoutes) {
				//通过id再次查询patrolPlan
				route.setPatrolPlan(patrolPlanBiz.get(route.getPatrolPlan().getId()));
				//将巡更线路数据存储到redis中
				initRouteData(route);
			}
		}
	}

	/**
	 * 存储巡更线路相关信息到redis中
	 * @param route 巡更路线
	 */
	public void initRouteData(PatrolRoute route) {

		//获取巡更计划的循环类型
		short cycleType = route.getPatrolPlan().getCycleType();
		//判断巡更计划是否跨天(根据班次来判断)
		int isCrossDay = patrolShiftBiz.planIsCrossDay(route.getPatrolPlan()) ? 1 : 0;

		//循环类型：按日期类型
		if (PatrolConstUtil.DATE_PLAN == cycleType) {
			//获取巡更计划的开始日期和结束日期
			Date planStartDate = route.getPatrolPlan().getStartDate();
			// Both ends are included: for a start and end three days apart, intervalDays is 3 and
			// the loop visits four days, i = 0 to 3.
			Date planEndDate = route.getPatrolPlan().getEndDate();
			//计算计划持续的天数
			// Rounded, so a day of 23 or 25 hours at a daylight-saving change still counts as one.
			int intervalDays = (int) Math.round((planEndDate.getTime() - planStartDate.getTime()) / (1000.0 * 3600 * 24));

			//格式化巡逻日期
			String pDate = StringUtils.EMPTY;
			//循环遍历每天
			for (int i = 0; i <= intervalDays; i++) {
				//创建日历对象
				Calendar cal = Calendar.getInstance();
				//设置日历的时间为计划开始日期
				cal.setTime(planStartDate);
				//在计划开始日期上加上索引日期对应的天数，获得当前循环的日期，cal的时间为当前日期，格式化pDate为字符串
				cal.add(Calendar.DAY_OF_MONTH, i);
				// The key built from this date also embeds cycle type, route id and isCrossDay, so
				// a plan whose cross-day status changes gets a new key and the old one is left in
				// place.
				pDate = EnvironmentUtil.fmtShortDate(cal.getTime());

				//从redis中查询巡更实时计划日期信息
				String planDataStr = patrolRTMonitorStore.getRouteInfoFromRedis(PatrolConstUtil.PATROL_PLAN_TYPE_DATE,
						String.format(PatrolConstUtil.PATROL_PLAN_DATEORWEEK, PatrolConstUtil.DATE_PLAN, pDate, route.getId(), isCrossDay));
				// Only missing keys are written, so rerunning init keeps every existing value
				// untouched, and a route edited later is not refreshed by this path.
				if (Validator.isNull(planDataStr)) {
					try {
						//创建巡更路线在redis中的哈希表
						JSONObject routeObj = createRouteInRedis(route, cal);
						//将巡更实时监控信息存储到redis中
						patrolRTMonitorStore.putRouteInfoToRedis(PatrolConstUtil.PATROL_PLAN_TYPE_DATE,//按日期类型
								String.format(PatrolConstUtil.PATROL_PLAN_DATEORWEEK, PatrolConstUtil.DATE_PLAN, pDate, route.getId(), isCrossDay),//巡逻实时计划存储里的key
								routeObj.toString());//值为routeObj
					} catch (JSONException e) {
						// A JSON failure skips only this day's key; the loop continues with the
						// next day.
						e.printStackTrace();
					}
				}
			}
		} else if (PatrolConstUtil.WEEKS_PLAN == cycleType) {//按周类型
			//获取形式如“1010101”格式的巡逻周情况
			String weekPlan = route.getPatrolPlan().getWeekPlan();
			//创建日历对象
			Calendar cal  = Calendar.getInstance();
			//遍历该巡逻周的每一天
			for (int i = 0; i < weekPlan.length(); i++) {
				//如果当天的巡逻标志为1(需要巡逻)
				if (weekPlan.charAt(i) == '1') {
					//从redis中查询巡更实时计划周信息
					String planDataStr = patrolRTMonitorStore.getRouteInfoFromRedis(PatrolConstUtil.PATROL_PLAN_TYPE_WEEK,
							String.format(PatrolConstUtil.PATROL_PLAN_DATEORWEEK, PatrolConstUtil.WEEKS_PLAN, i+"", route.getId() + "", isCrossDay));
					// Index i is the position in weekPlan, so "1010101" writes keys for i = 0, 2,
					// 4 and 6. cal is never moved in this branch, so every weekday snapshot
					// carries the current date in its shift timestamps.
					if (Validator.isNull(planDataStr)) {
						try {
							//创建巡更路线在redis中的哈希表
							JSONObject routeObj = createRouteInRedis(route, cal);
							//将巡更实时监控信息存储到redis中
							patrolRTMonitorStore.putRouteInfoToRedis(PatrolConstUtil.PATROL_PLAN_TYPE_WEEK,//按周类型
									String.format(PatrolConstUtil.PATROL_PLAN_DATEORWEEK, PatrolConstUtil.WEEKS_PLAN, i, route.getId(), isCrossDay),
									routeObj.toString());//值为routeObj
						} catch (JSONException e) {
							// As in the date branch, a JSON failure skips only this weekday.
							e.printStackTrace();
						}
					}
				}
			}
		} else if (PatrolConstUtil.MONTH_PLAN == cycleType) {//按月类型
			//获取形如“11110000000”的巡更月计划信息
			String monthPlan = route.getPatrolPlan().getMonthPlan();
			// Regular mode reads the fixed day range from the plan once. Daily mode recomputes it
			// for each month below. Any other mode leaves both values at 0 in the key.
			int startDateOfMonth = 0;
			int endDateOfMonth = 0;
			//如果巡更计划的月巡更模式为常规模式
			if (PatrolConstUtil.MONTH_PLAN_REGULAR == route.getPatrolPlan().getMonthMode())
			{
				//起始日期取计划中的设置的区间起始日期
				startDateOfMonth = route.getPatrolPlan().getMonthStartDate().shortValue();
				//结束日期
				endDateOfMonth = route.getPatrolPlan().getMonthEndDate().shortValue();
			}
			//循环遍历巡更月计划信息每月的巡更情况
			for(int i = 0; i < monthPlan.length(); i++) {
				//如果该月需要巡更
				if (monthPlan.charAt(i) == '1') {
					//创建日历对象
					Calendar cal  = Calendar.getInstance();

					//日常模式处理
					if (PatrolConstUtil.MONTH_PLAN_DAILY == route.getPatrolPlan().getMonthMode()) {//MONTH_PLAN_DAILY表示日常模式
						//日常模式就重算日期
						startDateOfMonth = 1;
						// Calendar months are zero-based, so index i of monthPlan is month i+1 of
						// the current year. DATE is reset to 1 before a month is added, so a
						// current day such as the 31st cannot spill into a later month.
						cal.set(Calendar.MONTH, i);//设置为当前循环的月份
						cal.set(Calendar.DATE, 1);//设置为1号
						cal.add(Calendar.MONTH, 1);//加1个月，得到下一个月的1号
						cal.add(Calendar.DATE, -1);//得到当前月份的最后一天
						// For i = 1 this lands on the last day of February, giving 28 or 29. cal
						// then stays on that day and is passed on as the snapshot day; in regular
						// mode it stays on the current date.
						endDateOfMonth = cal.get(Calendar.DATE);//得到当前月份的天数
					}

					//从redis中查询巡更实时计划月信息
					String planDataStr = patrolRTMonitorStore.getRouteInfoFromRedis(PatrolConstUtil.PATROL_PLAN_TYPE_MONTH,
							String.format(PatrolConstUtil.PATROL_PLAN_MONTH, PatrolConstUtil.MONTH_PLAN, i+"", startDateOfMonth, endDateOfMonth, route.getId()+"", isCrossDay));
					if (Validator.isNull(planDataStr)) {
						try {
							//创建巡更路线在redis中的哈希表
							JSONObject routeObj = createRouteInRedis(route, cal);
							//将巡更实时监控信息存储到redis中
							patrolRTMonitorStore.putRouteInfoToRedis(PatrolConstUtil.PATROL_PLAN_TYPE_MONTH,//月类型
									String.format(PatrolConstUtil.PATROL_PLAN_MONTH, PatrolConstUtil.MONTH_PLAN, i+"", startDateOfMonth,
											endDateOfMonth, route.getId()+"", isCrossDay),//存储在redis中作为key
									routeObj.toString());//值为routeObj
						} catch (JSONException e) {
							// A JSON failure skips only this month's key.
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 创建巡更路线在redis中的哈希表
	 * @param route 待存储的巡更线路
	 * @param day 日期索引
	 * @return 巡更线路JSON对象
	 * @throws JSONException
	 */
	public JSONObject createRouteInRedis(PatrolRoute route, Calendar day) throws JSONException {
		//创建巡更线路JSON对象
		JSONObject routeObj = new JSONObject();
		//创建巡逻班次数组
		JSONArray patrolShifts = new JSONArray();
		//添加routeId
		routeObj.put("routeId", route.getId());
		//添加routeName
		routeObj.put("routeName", route.getName());
		//添加planId
		routeObj.put("planId", route.getPatrolPlan().getId());
		//添加planName
		routeObj.put("planName", route.getPatrolPlan().getName());
		//添加cycleType
		routeObj.put("cycleType", route.getPatrolPlan().getCycleType());

		// patrolPersonGroupId holds either a person id or a group id depending on personType. With
		// no id, patrolObject is an empty string.
		if (Validator.isNotNull(route.getPatrolPersonGroupId())) {
			//如果巡更路线的执行人类型为individuals,即由个人执行
			if (route.getPersonType().equals(PatrolConstUtil.ROUTE_PERSONNEL)) {
				//在数据库中通过获取id装配出person
				PersPerson person = persPersonBiz.get(route.getPatrolPersonGroupId());
				// A person that no longer exists leaves patrolObject unset, whereas a missing
				// group gets an empty string.
				if (Validator.isNotNull(person)) {
					//如果姓名不空，则patrolPersonName初始化为(pin+"(")
					if (Validator.isNotNull(person.getName())) {
						// For pin 1001 and name N, the result is "1001(N)".
						StringBuffer patrolPersonName = new StringBuffer(person.getPin() + "(");
						//patrolPersonName添加人名和右括号
						patrolPersonName.append(person.getName() + ")");
						//巡更者：编号(姓名)
						routeObj.put("patrolObject", patrolPersonName);
					} else {
						//巡更者：编号
						routeObj.put("patrolObject", person.getPin());
					}
				}
			} else {
				//否则即按群组执行巡更
				//从数据库中获取组
				PatrolGroup patrolGroup = patrolGroupBiz.get(route.getPatrolPersonGroupId());
				//巡更者为群组的名称，组已删除则为空
				routeObj.put("patrolObject", Validator.isNotNull(patrolGroup) ? patrolGroup.getName() : "");
			}
		} else {
			//巡更者为空
			routeObj.put("patrolObject", "");
		}
		//根据巡更计划id获取班次集合
		List<PatrolShift> shiftList = patrolShiftBiz.getPatrolShiftByPlanId(route.getPatrolPlan().getId());
		//获取日历对象，为当前日期的下一天
		Calendar nextDay = Calendar.getInstance();
		// nextDay is a separate copy of day, so adding a day does not move the caller's calendar.
		nextDay.setTime(day.getTime());
		nextDay.add(Calendar.DATE, 1);
		// For each shift, the group is loaded again and patrolMode is put on routeObj when the
		// group uses PATROLMODEALL, then a shift object with its points is appended. Once put,
		// patrolMode stays for every later shift. An empty shift list yields an empty patrolShifts
		// array.
		for (PatrolShift shift : shiftList) {
			//通过路线的群组id获取巡更组
			PatrolGroup patrolGroup = patrolGroupBiz.get(route.getPatrolPersonGroupId());
			// Only group routes get patrolMode; its presence on routeObj is what switches
			// formatEmpsInfo to tracking the group's expected persons.
			if (Validator.isNotNull(patrolGroup) && PatrolConstUtil.ROUTE_GROUP == route.getPersonType()) {
				//获得该组的巡更模式
				short patrolMode = patrolGroup.getPatrolMode();
				if (Validator.isNotNull((patrolMode))) {

					//若巡更模式为任意巡更（提前可以得到此班次和巡更组id下的所有人）
					if((patrolMode == PatrolConstUtil.PATROLMODEALL)) {

						//设置该路线的巡更模式为任意巡更
						routeObj.put("patrolMode", patrolMode);
					}
				}
			}
			//得到班次的开始时间
			Time startTime = shift.getStartTime();
			//得到班次的结束时间
			Time endTime = shift.getEndTime();
			//格式化日期格式为yyyy-MM-dd
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			//startTimestamp为当天的日期 + startTime
			String startTimestamp = sdf.format(day.getTime()) + " " + startTime.toString();
			//endTimestamp为当天的日期+ endTime
			String endTimestamp = StringUtils.EMPTY;
			// For example, a cross-day shift from 22:00:00 to 06:00:00 on day D yields start "D
			// 22:00:00" and end "D+1 06:00:00"; without the flag, both timestamps use D.
			if (PatrolConstUtil.ISCROSSDAY == shift.getIsCrossDay()) {
				//跨天则在nextDay上增加endTime
				endTimestamp = sdf.format(nextDay.getTime()) + " " + endTime.toString();
			} else {
				endTimestamp = sdf.format(day.getTime()) + " " + endTime.toString();
			}
			//创建班次json对象，添加id、开始时间、结束时间、巡更记录标志位
			JSONObject shiftObj = new JSONObject();
			//id
			shiftObj.put("id", shift.getId());
			//开始时间
			shiftObj.put("startDate", startTimestamp);
			//结束时间
			shiftObj.put("endDate", endTimestamp);
			//巡更记录标志
			shiftObj.put("flag", false);
			// The route's points are queried again for every shift, so each shift gets its own
			// point objects with statuses for its own time window.
			JSONArray patrolPoints = new JSONArray();
			//通过route的id在路线数据库中查询所有有关的pointList对象
			List<PatrolRoutePoint> pointList = routePointBiz.findBy("patrolRoute.id", route.getId(), "id", true);
			for (PatrolRoutePoint point : pointList) {
				JSONObject pointObj = new JSONObject();
				//添加路线巡更点的id属性
				pointObj.put("id", point.getId());
				//添加巡更点id属性值
				pointObj.put("pointId", point.getPatrolPoint().getId());
				//添加name属性及其值
				pointObj.put("name", point.getPatrolPoint().getName());

				//formatEmpsInfo用于返回经过线路、巡更点、班次时间对比打卡信息产生的JSON对象
				JSONObject empsInfoObj = formatEmpsInfo(routeObj,route,point.getPatrolPoint().getId(),startTimestamp,endTimestamp);
				//添加status属性，值为下列中的一个：
				// 未巡更：班次中，该巡更点路线无任何巡更打卡时间（包括提早、延误的）；
				// 错巡更路线：该巡更点路线存在非正常巡更记录；
				// 正常打卡：该巡更点路线打卡时间正常打卡
				pointObj.put("status", empsInfoObj.get("pointStatus"));
				// AllIds exists only in any-patrol mode and lists the group members who have no
				// normal record for this point in this shift.
				if(empsInfoObj.has("AllIds")){
					//添加AllIds属性（未巡的应巡人员）
					pointObj.put("AllIds", empsInfoObj.get("AllIds"));
				}
				//添加emps属性及其对应的JSONArray
				pointObj.put("emps", empsInfoObj.getJSONArray("empsJsonArray"));
				//将pointObj加入数组
				patrolPoints.put(pointObj);
			}
			//添加patrolPoints属性，值为上面数组patrolPoints
			shiftObj.put("patrolPoints", patrolPoints);
			//将shiftObj加入patrolShifts
			patrolShifts.put(shiftObj);
		}
		//添加patrolShifts属性
		routeObj.put("patrolShifts", patrolShifts);
		//返回routeObj
		return routeObj;
	}

	/**
	 * 返回经过线路、巡更点、班次时间对比打卡信息产生的JSON对象
	 * @param routeObj 巡更线路JSON对象
	 * @param route 巡更路线对象
	 * @param pointId 巡更点id
	 * @param startTimestamp 班次起始时间
	 * @param endTimestamp 班次结束时间
	 * @return 含巡更点状态、应巡人员和巡更人员记录的JSON对象
	 */
	private JSONObject formatEmpsInfo(JSONObject routeObj, PatrolRoute route, Integer pointId, String startTimestamp, String endTimestamp) {
		//创建empsInfoObj对象
		JSONObject empsInfoObj = new JSONObject();
		//创建保存巡更点路线巡逻记录信息的数组empsJsonArray
		JSONArray empsJsonArray = new JSONArray();
		//应巡人员id
		JSONObject personIds = new JSONObject();
		//标志位
		boolean flag = true;
		// If an exception stops this early, pointStatus or empsJsonArray may be missing.
		// createRouteInRedis then throws JSONException on reading them, and initRouteData catches
		// it and skips that key.
		try {
			// personIds maps each member id, as a string key, to the same id; members are removed
			// as their normal records are found.
			if(routeObj.has("patrolMode"))
			{
				//任意巡更模式，查询出该巡更组所有的人员
				Set<PatrolPerson> patrolPersons=patrolGroupBiz.get(route.getPatrolPersonGroupId()).getPatrolPersonSet();
				for (PatrolPerson patrolPerson : patrolPersons) {
					//patrolPerson的id作为键值，patrolPerson的id作为value放入personIds
					personIds.put(patrolPerson.getId().toString(), patrolPerson.getId());
				}
			}
			//获得班次开始时间
			Calendar shiftStartCal = DateUtil.calendar(startTimestamp, DateUtil.YYYY_MM_DD_HH_MM_SS);
			//获得班次结束时间
			Calendar shiftEndCal = DateUtil.calendar(endTimestamp, DateUtil.YYYY_MM_DD_HH_MM_SS);
			//从路线中获取超时时间outTime
			short outTime = route.getTimeout();
			//从路线中获取误差时间deviationTime
			short deviationTime = route.getDeviationTime();
			//班次开始时间提前 outTime + deviationTime 分钟
			shiftStartCal.add(Calendar.MINUTE, -(outTime + deviationTime));
			//班次结束时间推后 outTime + deviationTime 分钟
			shiftEndCal.add(Calendar.MINUTE, outTime + deviationTime);
			//查询出班次时间加减超时时间 + 误差时间后范围内单个巡更点路线名的巡更打卡信息
			List<PatrolTransaction> patrolTransactions = patrolTransactionBiz.getTransByParams(route, pointId, shiftStartCal, shiftEndCal);
			//保存已正常巡更的无重复人员id
			List<Integer> noRepeatPersIds = new ArrayList<Integer>();
			// Records come from the shift window widened on both sides by timeout + deviation
			// minutes. For example, timeout 10 and deviation 5 turn 08:00–10:00 into 07:45–10:15.
			for (PatrolTransaction patrolTransaction : patrolTransactions) {
				//persObj用于存储巡更人员信息
				JSONObject persObj = new JSONObject();
				//根据打卡记录的人员编号获取人员
				PersPerson person = persPersonBiz.findUniqueBy("pin", patrolTransaction.getPin());
				// A record whose pin no longer matches a person is left out of the persons.
				if (person == null) {
					continue;
				}
				// A skipped record still counts in patrolTransactions, so it can still decide the
				// fallback status below through size() or get(0).
				int personId = person.getId();
				// A normal record is kept once per person, and the first one in query order wins.
				// Every abnormal record is kept, repeats included.
				if(patrolTransaction.getPatrolPointStatus() == PatrolConstUtil.NORMAL_PATROL && !noRepeatPersIds.contains(personId)) {//正常巡更且该人员尚未记录

					//该人员已经巡更
					//如果该巡更线路——巡更模式是任意巡更
					if(routeObj.has("patrolMode")&&personIds.length()!=0){
						//patrolPerson的id作为键值，删除personIds中的应巡人员
						if(personIds.has(String.valueOf(personId)))
						personIds.remove(String.valueOf(personId));
					}
					//将人员的名字加入persObj中
					persObj = formatEmpsName(person, persObj);
					//将该人员id加入persObj中
					persObj.put("personId", person.getId());
					//将巡更时间加入persObj中
					persObj.put("patrolTime", EnvironmentUtil.fmtLongDate(patrolTransaction.getEventTime()));
					//将巡更状态加入persObj中
					persObj.put("pointStatus", PatrolConstUtil.NORMAL_PATROL);

					noRepeatPersIds.add(person.getId());
					//将persObj对象加入empsJsonArray数组
					empsJsonArray.put(persObj);
				}else if (patrolTransaction.getPatrolPointStatus() != PatrolConstUtil.NORMAL_PATROL) {


					//将人员的名字加入persObj中
					persObj = formatEmpsName(person, persObj);
					//将该人员id加入persObj中
					persObj.put("personId", person.getId());
					//将巡更时间加入persObj中
					persObj.put("patrolTime", EnvironmentUtil.fmtLongDate(patrolTransaction.getEventTime()));
					//将巡更状态加入persObj中
					persObj.put("pointStatus", patrolTransaction.getPatrolPointStatus());
					//将persObj对象加入empsJsonArray数组
					empsJsonArray.put(persObj);

					//存在非正常巡更记录，标志flag设为false
					flag = false;
					if(flag){
						flag = true;
					}

				}
			}
			//当前巡更路线——巡更模式属于任意巡更，且应巡列表为空（所有应巡都已巡了）
			if((routeObj.has("patrolMode")&&personIds.length()==0)){
				//那么巡逻状态为：正常巡逻；
				empsInfoObj.put("pointStatus",PatrolConstUtil.NORMAL_PATROL);
			}else if((routeObj.has("patrolMode")&& !flag)){
				//任意巡更模式下存在非正常巡更记录，状态为错巡更路线
				empsInfoObj.put("pointStatus",PatrolConstUtil.WRONG_PATROL_ROUTE);
			}else if (patrolTransactions.size() != 0) {
				//取第一条巡更记录的巡逻状态作为巡逻点状态
				empsInfoObj.put("pointStatus", patrolTransactions.get(0).getPatrolPointStatus());
			} else {
				//没有巡更记录,就把对应的巡逻点状态设置为未巡更
				empsInfoObj.put("pointStatus", PatrolConstUtil.NO_PATROL);
			}
			//将应巡列表存入empsInfoObj中
			if(routeObj.has("patrolMode")) {
				// Status order above: in any-patrol mode, an empty expected list means normal, and
				// otherwise any abnormal record means wrong route. In all other cases the first
				// record's status is used, or NO_PATROL when there are none. For example, a group
				// of 3 where 2 patrolled normally and none abnormally takes the first record's
				// status.
				empsInfoObj.put("AllIds", personIds);
			}
			//将empsJsonArray存入empsInfoObj中
			empsInfoObj.put("empsJsonArray", empsJsonArray);
		} catch (Exception e) {
			logger.error("patrolRouteDataInit formatEmpsInfo error", e);
		}
		return empsInfoObj;
	}


	/**
	 * 格式化人员的姓名
	 * @param person 人员
	 * @param persObj 待设置姓名的对象
	 * @return 设置了name属性的persObj
	 */
	private JSONObject formatEmpsName(PersPerson person, JSONObject persObj) {
		//创建personName保存人员姓名
		String personName = "";
		//如果该人员的名字不为空
		if (StringUtils.isNotBlank(person.getName())) {
			//将人员名字添加到personName中
			personName += person.getName().trim();
		}
		//如果该人员的姓不为空，且语言包不为1
		if (StringUtils.isNotBlank(person.getLastName()) && LicenseCheckUtil.getLanguagePack() != 1) {
			//将人员姓加到personName中，名不为空时用空格把名与姓隔开
			personName += (StringUtils.isNotBlank(person.getName()) ? " " : StringUtils.EMPTY) + person.getLastName().trim();
		}
		// For name A and last name B the result is "A B", but language pack 1 drops the last name.
		// When both are blank, the pin is used as the name.
		if (StringUtils.isNotBlank(personName)) {
			//将personName存入persObj的name属性
			JSONObjectUtil.setToJson(persObj, "name", personName);
		} else {
			//如果姓名为空则使用pin赋值
			JSONObjectUtil.setToJson(persObj, "name", person.getPin());
		}
		//返回持有人员完整名字的persObj
		return persObj;
	}
}
