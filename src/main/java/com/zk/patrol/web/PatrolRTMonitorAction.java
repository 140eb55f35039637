/*
 * Serves the real-time patrol monitor: getAllPatrolRoute collects today's plan keys from the
 * transaction service, loads each route's JSON from the Redis-backed monitor store and writes a
 * JSON reply to the response. formatPatrolShifts decides which shifts of a route are active at the
 * current time, marks points missed once a shift's widened end has passed, and writes the updated
 * route JSON back to the store under the same key. changeRouteInfo can ask patrolDataToRedis to
 * rebuild a route's stored data. When that happens, formatPatrolShifts re-reads the store entry
 * before continuing. getRouteInfo supplies the shift window widened by the route's timeout and
 * deviation minutes, which both helpers compare against the current time.
 */
package com.zk.patrol.web;

import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.patrol.biz.IPatrolGroupBiz;
import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.biz.IPatrolTransactionBiz;
import com.zk.patrol.entity.PatrolGroup;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolTransaction;
import com.zk.patrol.redis.IPatrolDataToRedis;
import com.zk.patrol.redis.impl.PatrolRTMonitorStore;
import com.zk.patrol.util.DateUtil;
import com.zk.patrol.util.PatrolConstUtil;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 巡更实时Action
 * 
 */
@Controller
@Scope("prototype")
public class PatrolRTMonitorAction extends CrudAction<PatrolTransaction, IPatrolTransactionBiz> {
	/**
	 * Supplies the map from plan type to the plan keys that apply to the current date.
	 */
	@Autowired
	private IPatrolTransactionBiz patrolTransactionBiz;

	/**
	 * Holds the route JSON per plan type and plan key; it is read in getAllPatrolRoute and
	 * formatPatrolShifts and written back at the end of formatPatrolShifts.
	 */
	@Autowired
	private PatrolRTMonitorStore patrolRTMonitorStore;

	@Autowired
	private IPatrolRouteBiz patrolRouteBiz;

	/**
	 * Only changeRouteInfo calls this, passing the PatrolRoute whose stored data should be
	 * rebuilt.
	 */
	@Autowired
	private IPatrolDataToRedis patrolDataToRedis;// 将每天的路线数据按时间加载到redis

	@Autowired
	private IPatrolGroupBiz patrolGroupBiz;//巡更组

	@Autowired
	private IPersPersonBiz persPersonBiz;//人员

	/**
	 * 获取当天所有路线
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getAllPatrolRoute() throws Exception {
		JSONObject datasObject = new JSONObject();
		JSONArray routeArray = new JSONArray();
		String initRequest = request.getParameter("initRequest");
		int routeCount = 0;
		boolean isClearEmps = false;

		// 获取最新的校验的时间
		String checkTime = EnvironmentUtil.getCurrentDateTime();
		// Every type in PLANTYPE_KEY must be present in this map, because its list is sorted
		// without a null check.
		Map<String, List<String>> keyMap = patrolTransactionBiz.getPlanKeyList(DateUtil.now());
		String[] planKeyTypes = PatrolConstUtil.PLANTYPE_KEY;
		for (String planKeyType : planKeyTypes) {
			List<String> planDetailKeyList = keyMap.get(planKeyType);
			// Sorts in place so that routes of each plan type are emitted in plan key order.
			Collections.sort(planDetailKeyList);
			for (String planKey : planDetailKeyList) {
				// Entries without a patrolShifts array are skipped and are not counted in
				// routeCount.
				JSONObject routeDataJson = new JSONObject(patrolRTMonitorStore.getRouteInfoFromRedis(planKeyType, planKey));
				// 获取班次设置信息
				if (!routeDataJson.has("patrolShifts")) {
					continue;
				}

				// The stored routeId may carry a suffix after an underscore, so only the numeric
				// prefix is used, e.g. "7_2" gives 7.
				int routeId = Integer.parseInt(routeDataJson.getString("routeId").split("_")[0]);

				// 获取班次设置信息
				JSONArray patrolShifts = formatPatrolShifts(routeDataJson, planKeyType, planKey, routeId);
				if (Validator.isNotNull(patrolShifts)) {
					// Removed so the per-shift copies made by changeRouteName do not carry the
					// whole shift list.
					routeDataJson.remove("patrolShifts");
				} else {
					continue;
				}
				for (int i = 0; i < patrolShifts.length(); i++) {
					JSONObject shiftObj = patrolShifts.getJSONObject(i);
					JSONArray patrolPoints = shiftObj.getJSONArray("patrolPoints");// 巡更路线可能没巡更点，可以是路线配置到一半
					// Clears the previous shift's display name before the object is copied again
					// for this shift.
					routeDataJson.remove("pRouteName");
					// Routes whose status is disabled produce no output but are still counted,
					// because routeCount is incremented after this loop regardless.
					if (Validator.isNotNull(routeId) && Validator.isNotNull(patrolRouteBiz.getRouteStatusByRouteId(routeId))) {
						short routeStatus = patrolRouteBiz.getRouteStatusByRouteId(routeId).get(0);
						if (routeStatus != PatrolConstUtil.ROUTE_STATUS_DISABLE) {// 加上路线是否启用
							// Makes the id unique per shift, e.g. route 7 with shift id 2 becomes
							// "7_2". routeId was already parsed above, so overwriting the shared
							// object here is harmless for later iterations.
							routeDataJson.put("routeId", routeId + "_" + shiftObj.get("id"));
							JSONObject routeObj = changeRouteName(routeDataJson, shiftObj.getString("startDate"),
									shiftObj.getString("endDate"));
							routeObj.put("patrolPoints", patrolPoints);//路线巡更点
							routeObj.put("routeKey", planKey);//当前路线key
							routeArray.put(routeObj);
						}
					}

				}

				routeCount++;
			}
		}
		// "true" returns the full route objects. "false" returns only compact point states. Any
		// other value, or none, returns just time and routeCount.
		if (null != initRequest && initRequest.equals("true")) {// 获取所有路线内容
			datasObject.put("routes", routeArray);
		} else if (null != initRequest && initRequest.equals("false")) {// 第二次以上获取路线状态
			JSONArray datas = new JSONArray();
			// 封装返回路线巡查点信息
			JSONArray patrolPoints = null;
			for (int j = 0; j < routeArray.length(); j++) {
				JSONObject routeObj = routeArray.getJSONObject(j);
				String routeId = routeObj.getString("routeId");
				String key = routeObj.getString("routeKey");
				patrolPoints = routeObj.getJSONArray("patrolPoints");
				if (null != patrolPoints && patrolPoints.length() > 0) {
					// The reply object is replaced for each route that has points. This is
					// harmless because "routes", "time" and "routeCount" are only added after the
					// loop.
					datasObject = new JSONObject();
					int len = patrolPoints.length();
					boolean isChange = false;
					StringBuilder empInfo = null;
					JSONObject patrolPoint = null;
					JSONArray empArray = null;
					JSONObject emp = null;
					JSONObject retPoint = null;
					for (int m = 0; m < len; m++) {
						patrolPoint = patrolPoints.getJSONObject(m);
						empArray = patrolPoint.getJSONArray("emps");
						empInfo = new StringBuilder();
						// isChange is set true for every point, so every point of every route is
						// emitted.
						isChange = true;
						for (int n = 0; empArray != null && n < empArray.length(); n++) {
							emp = empArray.getJSONObject(n);
							String empName = emp.getString("name");
							// Names longer than 13 characters keep their first 13 characters
							// followed by "...".
							if (Validator.isNotNull(empName) && empName.length() > 13) {
								empName = empName.substring(0, 13) + "...";
							}

							// Each employee becomes "name,patrolTime,pointStatus|", so the string
							// always ends with a pipe when it is non-empty.
							empInfo.append(empName + "," + emp.getString("patrolTime") + "," + emp.getString("pointStatus") + "|");
						}
						if (isChange || isClearEmps) {
							retPoint = new JSONObject();
							// Combines the shift-qualified route id, the point id and the plan
							// key, e.g. "7_2_15_" followed by the key.
							retPoint.put("id", routeId + "_" + patrolPoint.getString("pointId") + "_" + key);
							retPoint.put("emps", empInfo.toString());
							retPoint.put("status", patrolPoint.getInt("status"));
							retPoint.put("msg", patrolPoint.has("msg") ? patrolPoint.getString("msg") : "");
							retPoint.put("msgTimeArea",
									patrolPoint.has("msgTimeArea") ? patrolPoint.getString("msgTimeArea") : "");
							datas.put(retPoint);
						}
					}
				}

			}

			datasObject.put("routes", datas);
		}
		// checkTime was taken before any store reads, so it marks the start of this check.
		datasObject.put("time", checkTime);
		datasObject.put("routeCount", routeCount);
		// 返回路线信息
		printWriter(datasObject.toString());
		// The reply has already been written through printWriter, so no view is returned.
		return null;
	}

	/**
	 * 把路线信息的名称改为巡更路线名称 + 【时间】
	 * 
	 * @param routeJson
	 * @return
	 */
	public JSONObject changeRouteName(JSONObject routeJson, String startDate, String endDate) throws Exception {
		// Copies through a string so the caller's object, which is reused for each shift, is not
		// changed.
		JSONObject routeObj = new JSONObject(routeJson.toString());
		String planType = "";
		String time = "[ " + startDate + " ~ " + endDate + " ]";
		String cycleType = routeObj.getString("cycleType");
		int routeId = Integer.parseInt(routeObj.getString("routeId").split("_")[0]);
		PatrolRoute route = patrolRouteBiz.findUniqueBy("id", routeId);
		if (route != null) {
			if (Validator.isNotNull(route.getPatrolPersonGroupId())) {
				// For personnel routes, patrolPersonGroupId is looked up as a person id; otherwise
				// it is looked up as a patrol group id.
				if (route.getPersonType().equals(PatrolConstUtil.ROUTE_PERSONNEL)) {
					PersPerson person = persPersonBiz.get(route.getPatrolPersonGroupId());
					if (person != null) {
						String personName = "";
						if (StringUtils.isNotBlank(person.getName())) {
							personName += person.getName().trim();
						}
						// The last name is appended unless language pack 1 is active. The space is
						// inserted only when a first name exists.
						if (StringUtils.isNotBlank(person.getLastName())
								&& LicenseCheckUtil.getLanguagePack() != 1) {
							personName = personName + (StringUtils.isNotBlank(person.getName()) ? " " : "") + person.getLastName().trim();
						}
						// 对人员的姓和名进行截断并加上省略号
						if (StringUtils.isNotBlank(personName)) {
							if (personName.length() > 13) {
								personName = personName.substring(0, 13) + "...";
							}
							routeObj.put("patrolObject", personName);
						} else {
							// If both name parts are blank, the person's pin is shown instead.
							routeObj.put("patrolObject", person.getPin());
						}
					}
				} else {
					PatrolGroup patrolGroup = patrolGroupBiz.get(route.getPatrolPersonGroupId());
					routeObj.put("patrolObject", Validator.isNotNull(patrolGroup) ? patrolGroup.getName() : "");
				}
			} else {
				routeObj.put("patrolObject", "");

			}
		}
		// An unrecognised cycle type leaves planType empty, so the label starts with just the
		// separator.
		if (cycleType.equals(PatrolConstUtil.DATE_PLAN.toString())) {
			planType = "${patrol_monitor_planDate}";
		} else if (cycleType.equals(PatrolConstUtil.WEEKS_PLAN.toString())) {
			planType = "${patrol_monitor_planWeek}";
		} else if (cycleType.equals(PatrolConstUtil.MONTH_PLAN.toString())) {
			planType = "${patrol_monitor_planMonth}";
		}
		// The "${...}" tokens are left unresolved in the string, and "&nbsp;" is HTML spacing,
		// e.g. "${patrol_monitor_planWeek}:&nbsp;&nbsp;Gate&nbsp;&nbsp;[ s ~ e ]...".
		routeObj.put(
				"pRouteName",
				planType + ":&nbsp;&nbsp;" + routeObj.getString("routeName") + "&nbsp;&nbsp;" + time
						+ "&nbsp;&nbsp;${patrol_route_patrolObject}:&nbsp;&nbsp;" + routeObj.getString("patrolObject"));
		return routeObj;
	}

	/**
	 * 查找相应路线在当前是不是有相应班次
	 * 
	 * @param routeJson
	 * @return
	 */
	private JSONArray formatPatrolShifts(JSONObject routeJson, String planKeyType, String planKey, int routeId)
			throws Exception {

		// 获取班次设置信息
		JSONArray patrolShifts = routeJson.getJSONArray("patrolShifts");
		// 当前日期
		Date currentDate = DateUtil.parseDate(EnvironmentUtil.getCurrentDate());

		// Yesterday and tomorrow are formatted and re-parsed so that they keep only date
		// precision, like currentDate.
		Calendar lastDateCal = DateUtil.beforeOrAfterCalendar(currentDate, 0, 0, -1);
		Date lastDate = DateUtil.parseDate(EnvironmentUtil.fmtShortDate(lastDateCal.getTime()));

		Calendar nextDateCal = DateUtil.beforeOrAfterCalendar(currentDate, 0, 0, 1);
		Date nextDate = DateUtil.parseDate(EnvironmentUtil.fmtShortDate(nextDateCal.getTime()));

		String currentDateStr = DateUtil.formatDatetime(currentDate, DateUtil.YYYY_MM_DD);
		String lastDateStr = DateUtil.formatDatetime(lastDate, DateUtil.YYYY_MM_DD);
		String nextDateStr = DateUtil.formatDatetime(nextDate, DateUtil.YYYY_MM_DD);

		JSONArray tempPatrolShifts = new JSONArray();
		// 取出当前班次设置的正确时间
		JSONArray jsonPatrolShift = new JSONArray();
		// The code expects part 2 to be the cycle type and part 3 the plan date, weekday or month.
		// For month plans, parts 4 and 5 are the start and end day.
		String[] planKeyParts = planKey.split("_");
		short cycleType = Short.parseShort(planKeyParts[2]);

		Date date = new Date();
		for (int i = 0; i < patrolShifts.length(); i++) {
			JSONObject shift = patrolShifts.getJSONObject(i);
			String startDate = "", endDate = "";
			Date sDate = DateUtil.parseDate(shift.getString("startDate"));
			Date eDate = DateUtil.parseDate(shift.getString("endDate"));
			// Shift dates are expected as "date time", with the time part as H:M:S.
			String sDateStr = shift.getString("startDate").split(" ")[1];
			String eDateStr = shift.getString("endDate").split(" ")[1];
			String[] startTimes = sDateStr.split(":");
			// Time values compare only the time of day, which is what detects an overnight shift.
			Time startTime = new Time(Integer.parseInt(startTimes[0]), Integer.parseInt(startTimes[1]), Integer
					.parseInt(startTimes[2]));
			String[] endTimes = eDateStr.split(":");
			Time endTime = new Time(Integer.parseInt(endTimes[0]), Integer.parseInt(endTimes[1]), Integer.parseInt(endTimes[2]));
			String[] nowTimes = DateUtil.currentTime().split(":");
			Time nowTime = new Time(Integer.parseInt(nowTimes[0]), Integer.parseInt(nowTimes[1]), Integer.parseInt(nowTimes[2]));

			// By default the shift window is taken as today's start time to today's end time.
			Date startDateTime = new SimpleDateFormat(DateUtil.YYYY_MM_DD_HH_MM_SS).parse(currentDateStr + " " + sDateStr);
			Date endDateTime = new SimpleDateFormat(DateUtil.YYYY_MM_DD_HH_MM_SS).parse(currentDateStr + " " + eDateStr);
			// 如果路线的结束时间小于开始时间,开始时间设置为从前一天到今天
			if (startTime.after(endTime) && nowTime.before(startTime)) {
				startDateTime = new SimpleDateFormat(DateUtil.YYYY_MM_DD_HH_MM_SS).parse(lastDateStr + " " + sDateStr);
				endDateTime = new SimpleDateFormat(DateUtil.YYYY_MM_DD_HH_MM_SS).parse(currentDateStr + " " + eDateStr);
			} else if (startTime.after(endTime) && !nowTime.before(startTime)) {
				// 如果路线的结束时间小于开始时间,结束时间设置从今天到明天
				startDateTime = new SimpleDateFormat(DateUtil.YYYY_MM_DD_HH_MM_SS).parse(currentDateStr + " " + sDateStr);
				endDateTime = new SimpleDateFormat(DateUtil.YYYY_MM_DD_HH_MM_SS).parse(nextDateStr + " " + eDateStr);
			}

			JSONArray points = shift.getJSONArray("patrolPoints");
			// 在当前班次时间内设置时间

			if (cycleType == PatrolConstUtil.DATE_PLAN) {// 天计划,当路线开始时间和结束时间在同一天或者 路线结束时间小于开始时间时,设置成当天的时间范围
				// The shift is active if it is a same-day shift planned for today, or a shift
				// planned yesterday that ends today, or an overnight shift that has already
				// started.
				Date planDate = DateUtil.parseDate(planKeyParts[3]);
				if ((currentDate.equals(planDate) && sDate.equals(eDate)) || (lastDate.equals(planDate) && currentDate.equals(eDate))
						|| (startTime.after(endTime) && !nowTime.before(startTime))) {
					startDate = DateUtil.formatDatetime(startDateTime, DateUtil.YYYY_MM_DD_HH_MM_SS);
					endDate = DateUtil.formatDatetime(endDateTime, DateUtil.YYYY_MM_DD_HH_MM_SS);
				}
			} else if (cycleType == PatrolConstUtil.WEEKS_PLAN) {// 周计划,当路线开始时间和结束时间在同一天或者路线结束时间小于开始时间时,设置成当天的时间范围
				int planDayOfWeek = Integer.parseInt(planKeyParts[3]);// 开始时间对应到一个星期中的哪天
				// Shifts the weekday into the 0–6 range used by the plan key. For day 0, yesterday
				// wraps to 6.
				int currentDayOfWeek = DateUtil.dayOfWeek() - 1;// 当天对应到一个星期中的那天
				int lastDayOfWeek = currentDayOfWeek - 1;
				if (lastDayOfWeek == -1) {// 一个星期中的天数范围为0-6
					lastDayOfWeek = 6;
				}
				if ((planDayOfWeek == currentDayOfWeek && sDate.equals(eDate))
						|| (lastDayOfWeek == planDayOfWeek && !sDate.equals(eDate))
						|| (startTime.after(endTime) && !nowTime.before(startTime))) {
					// When the shift did not start today, stored data may be rebuilt. The route,
					// shift array and points are then re-read so that they reflect the rebuild.
					// Later iterations use the re-read array at the same index i.
					if (!sDate.equals(currentDate)) {// 开始日期不是当天
						changeRouteInfo(routeId, startDateTime, endDateTime, points, cycleType);
						routeJson = new JSONObject(patrolRTMonitorStore.getRouteInfoFromRedis(planKeyType, planKey));
						patrolShifts = routeJson.getJSONArray("patrolShifts");
						points = patrolShifts.getJSONObject(i).getJSONArray("patrolPoints");
					}

					startDate = DateUtil.formatDatetime(startDateTime, DateUtil.YYYY_MM_DD_HH_MM_SS);
					endDate = DateUtil.formatDatetime(endDateTime, DateUtil.YYYY_MM_DD_HH_MM_SS);
				}

			} else {// 月计划,当路线开始时间和结束时间在同一天中或者路线结束时间小于开始时间时,设置成当前的时间范围
				int monthStartDate = Integer.parseInt(planKeyParts[4]);// 取开始时间为当月的几号
				int monthEndDate = Integer.parseInt(planKeyParts[5]);// 取结束时间为当月的几号
				int planMonth = Integer.parseInt(planKeyParts[3]);// 计划所在的月
				// Date.getMonth is zero-based (0–11), so the month in the plan key must be
				// zero-based to match.
				int currentMonth = currentDate.getMonth();
				int firstDayOfMonth = DateUtil.firstDayOfMonth().getDate();// 当前月的第一天
				int currentDayOfMonth = DateUtil.dayOfMonth();// 取当前时间为当月的几号

				// Day 1 minus one day gives the last day of the previous month, e.g. 28 when run
				// in March of a non-leap year.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DATE, 1);
				cal.add(Calendar.DATE, -1);
				int lastDayOfLastMonth = cal.get(Calendar.DATE);// 求上个月的最后一天

				// 路线在当月，且当前日期在路线开始日期和结束日期之间，或上月最后一天开始的跨天路线
				if ((planMonth == currentMonth && currentDayOfMonth >= monthStartDate)
						&& ((sDate.compareTo(eDate) == 0 && currentDayOfMonth <= monthEndDate) || (sDate.compareTo(eDate) != 0
								&& currentDayOfMonth <= monthEndDate + 1 && !date.before(startDateTime)))
						|| (monthEndDate == lastDayOfLastMonth && sDate.compareTo(eDate) != 0 && firstDayOfMonth == currentDayOfMonth)) {
					// A rebuild is considered unless today is the plan's start day and the shift
					// does not end today.
					if (currentDayOfMonth != monthStartDate || currentDate.equals(eDate)) {
						changeRouteInfo(routeId, startDateTime, endDateTime, points, cycleType);
						routeJson = new JSONObject(patrolRTMonitorStore.getRouteInfoFromRedis(planKeyType, planKey));
						patrolShifts = routeJson.getJSONArray("patrolShifts");
						points = patrolShifts.getJSONObject(i).getJSONArray("patrolPoints");
					}
					startDate = DateUtil.formatDatetime(startDateTime, DateUtil.YYYY_MM_DD_HH_MM_SS);
					endDate = DateUtil.formatDatetime(endDateTime, DateUtil.YYYY_MM_DD_HH_MM_SS);

				}
			}
			JSONObject dataInf = new JSONObject();
			// 班次里的flag为true表示已过期; only a shift in the current window can expire (endDate set)
			if (Validator.isNotNull(endDate) && patrolShifts.getJSONObject(i).has("flag")) {
				// The flag is read from the possibly re-read array, but it is written to the
				// current shift object. Once true, the points are no longer rechecked.
				boolean flag = patrolShifts.getJSONObject(i).getBoolean("flag");
				if (!flag) {
					dataInf = isTimeOverToChangePointsStatus(routeId, points, startDateTime, endDateTime);
					// This requires the helper to have found the route; otherwise its result has
					// no points.
					points = dataInf.getJSONArray("points");
					flag = dataInf.getBoolean("flag");
				}
				shift.put("flag", flag);
			}
			// The shift is updated in place and accumulated, so routeJson always holds every shift
			// processed so far.
			shift.put("patrolPoints", points);
			jsonPatrolShift.put(shift);
			routeJson.put("patrolShifts", jsonPatrolShift);
			// A copy is made so that the display dates set below do not overwrite the stored
			// shift's own start and end dates.
			JSONObject tempShift = new JSONObject(shift.toString());

			/* 过滤当前时间内的路线 */
			if (Validator.isNotNull(startDate) && Validator.isNotNull(endDate)) {
				tempShift.put("startDate", startDate);
				tempShift.put("endDate", endDate);
				tempPatrolShifts.put(tempShift);
			}

		}
		// The route is written back once, after all shifts, under the same plan type and key.
		patrolRTMonitorStore.putRouteInfoToRedis(planKeyType, planKey, routeJson.toString());
		return tempPatrolShifts;
	}

	/**
	 * 如果到当天结束点更新redis
	 * 
	 * @param routeId
	 * @param startDateTime
	 * @param endDateTime
	 * @param points
	 */
	private void changeRouteInfo(int routeId, Date startDateTime, Date endDateTime, JSONArray points, short cycleType) {
		// The widened window from getRouteInfo sets the start boundary that records are checked
		// against.
		Map<String, Object> routeInfo = getRouteInfo(routeId, startDateTime, endDateTime);
		try {
			if (Validator.isNotNull(routeInfo)) {
				PatrolRoute patrolRoute = (PatrolRoute) routeInfo.get("patrolRoute");
				Calendar startCalendar = (Calendar) routeInfo.get("startCalendar");
				Calendar nowCalendar = Calendar.getInstance();
				for (int j = 0; j < points.length(); j++) {
					JSONArray empInfos = points.getJSONObject(j).getJSONArray("emps");
					Date empDate = null;
					if (empInfos.length() > 0 || points.getJSONObject(j).has("missPatrolTime")) {
						if (empInfos.length() > 0) {
							// The first employee record gives the point's latest date. If
							// missPatrolTime is present, it overrides that date.
							empDate = new SimpleDateFormat(DateUtil.YYYY_MM_DD_HH_MM_SS).parse(empInfos.getJSONObject(0).get("patrolTime")
									.toString());
						}
						if (points.getJSONObject(j).has("missPatrolTime")) {
							empDate = new SimpleDateFormat(DateUtil.YYYY_MM_DD_HH_MM_SS).parse(points.getJSONObject(j).get(
									"missPatrolTime").toString());
						}
						Calendar empCalendar = Calendar.getInstance();
						empCalendar.setTime(empDate);
						// If the widened start has already passed but the point's record predates
						// it, the record belongs to an earlier occurrence. The route is then
						// rebuilt once and the scan stops.
						if (nowCalendar.after(startCalendar) && empCalendar.before(startCalendar)) {
							patrolDataToRedis.operateDataToRedis(patrolRoute);
							return;
						}
					}
				}

			}
		} catch (Exception e) {
			logger.error("Exception", e);
		}
	}

	/**
	 * 判断是否到结束时间
	 * 
	 * @param startDateTime
	 * @param endDateTime
	 */
	private JSONObject isTimeOverToChangePointsStatus(int routeId, JSONArray points, Date startDateTime, Date endDateTime) {
		JSONObject data = new JSONObject();
		try {
			Date date = new Date();
			boolean flag = false;
			Calendar nowCalendar = Calendar.getInstance();
			nowCalendar.setTime(date);
			Map<String, Object> routeInfo = getRouteInfo(routeId, startDateTime, endDateTime);//获取路线信息
			// An unknown route yields an empty result without flag or points.
			if (Validator.isNotNull(routeInfo)) {
				Calendar endCalendar = (Calendar) routeInfo.get("endCalendar");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Once now passes the widened end, every NO_PATROL point becomes MISS_PATROL
				// stamped with the current time. The points array is changed in place and flag
				// becomes true.
				if (nowCalendar.after(endCalendar)) {
					for (int j = 0; j < points.length(); j++) {
						if (Short.parseShort(points.getJSONObject(j).get("status").toString()) == PatrolConstUtil.NO_PATROL) {
							points.getJSONObject(j).put("missPatrolTime", sdf.format(date));
							points.getJSONObject(j).put("status", PatrolConstUtil.MISS_PATROL);
						}
					}
					flag = true;
				}
				data.put("flag", flag);
				data.put("points", points);
			}

		} catch (Exception e) {
			logger.error("Exception", e);
		}
		return data;
	}

	/**
	 * Widens the shift by timeout plus deviation minutes on both sides, e.g. 08:00–09:00 with 10
	 * and 5 becomes 07:45–09:15. An unknown route yields an empty map.
	 */
	private Map<String, Object> getRouteInfo(int routeId, Date startDateTime, Date endDateTime) {
		PatrolRoute patrolRoute = patrolRouteBiz.findUniqueBy("id", routeId);
		Map<String, Object> routeInfo = new HashMap<String, Object>();
		if (patrolRoute != null) {
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTime(startDateTime);
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(endDateTime);
			short outTime = patrolRoute.getTimeout();
			short deviationTime = patrolRoute.getDeviationTime();
			short roundMinute = patrolRoute.getRoundMinute();
			startCalendar.add(Calendar.MINUTE, -(outTime + deviationTime));
			endCalendar.add(Calendar.MINUTE, (outTime + deviationTime));
			routeInfo.put("startCalendar", startCalendar);
			routeInfo.put("endCalendar", endCalendar);
			routeInfo.put("patrolRoute", patrolRoute);
		}
		return routeInfo;
	}
}
