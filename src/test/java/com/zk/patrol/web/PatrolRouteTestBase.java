package com.zk.patrol.web;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

import org.junit.Assume;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.patrol.PatrolActionTestBase;
import com.zk.patrol.biz.IPatrolPlanBiz;
import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolShift;
import com.zk.patrol.util.DateUtil;
import com.zk.patrol.util.PatrolConstUtil;

/** Plans and routes put in through the module's biz beans. */
public abstract class PatrolRouteTestBase extends PatrolActionTestBase {
	@Autowired
	protected IPatrolPlanBiz planBiz;
	@Autowired
	protected IPatrolRouteBiz routeBiz;

	/** A plan of the cycle type (0 from start to end, 1 every weekday, 2 every month) with shifts "HH:mm:ss-HH:mm:ss". */
	protected PatrolPlan plan(short cycleType, Date start, Date end, String... shifts) {
		// With no shifts, the plan is saved with none.
		PatrolPlan plan = new PatrolPlan();
		plan.setName("plan" + pin());
		plan.setCycleType(cycleType);
		plan.setStartDate(start);
		plan.setEndDate(end);
		// Seven and twelve ones, so a plan of cycle type 1 or 2 is not narrowed to some weekdays
		// or months.
		plan.setWeekPlan("1111111");
		plan.setMonthPlan("111111111111");
		plan.setMonthMode((short) 0);
		for (String shift : shifts) {
			// Each shift needs one "-" between two HH:mm:ss times, or Time.valueOf or the index
			// [1] throws.
			Time from = Time.valueOf(shift.split("-")[0]);
			Time to = Time.valueOf(shift.split("-")[1]);
			// The last flag is 1 only when the start is after the end, a shift over midnight:
			// "22:00:00-06:00:00" gives 1, equal times give 0.
			plan.getPatrolShifts().add(new PatrolShift(plan, from, to, (short) (from.after(to) ? 1 : 0)));
		}
		// The shifts are added first so they are saved with the plan.
		planBiz.save(plan);
		return plan;
	}

	/** An enabled route in any order over new points, for a person (personType 0) or a group (1). */
	protected PatrolRoute route(PatrolPlan plan, short personType, int objectId, int points) throws Exception {
		return route(plan, personType, objectId, PatrolConstUtil.ALL_DISORDER, 0, points(pin(), points));
	}

	/** An enabled route over the points in order, saved as the route page saves it (which puts it into Redis). */
	protected PatrolRoute route(PatrolPlan plan, Short personType, int objectId, Short orderType, int timeout, int... points) {
		// Points 5 and 7 give [{"checkPointId":5,...},{"checkPointId":7,...}]; a length over 1
		// means an entry already follows "[".
		StringBuilder info = new StringBuilder("[");
		for (int point : points) {
			info.append(info.length() > 1 ? "," : "").append("{\"checkPointId\":" + point + ",\"intervalTime\":0,\"deviationTime\":0}");
		}
		PatrolRoute route = new PatrolRoute();
		route.setName("route" + pin());
		route.setPatrolPlan(plan);
		route.setPersonType(personType);
		route.setPatrolPersonGroupId(objectId);
		route.setOrderType(orderType);
		route.setStatus(PatrolConstUtil.ROUTE_STATUS_ENABLE);
		route.setDeviationTime((short) 0);
		route.setTimeout((short) timeout);
		route.setRoundMinute((short) 0);
		routeBiz.editRoute(route, info.append("]").toString());
		// The route is read back by name so the caller gets the stored route.
		return routeBiz.findUniqueBy("name", route.getName());
	}

	/** The day (at 00:00) moved by the given months and days from today. */
	protected static Date day(int months, int days) {
		Calendar cal = Calendar.getInstance();
		// Months go first, and Calendar clamps the day: from a 31st, -1 month lands on the shorter
		// month's last day, and only then are the days added.
		cal.add(Calendar.MONTH, months);
		cal.add(Calendar.DATE, days);
		// "%tF" keeps only yyyy-MM-dd, so the time of day is dropped.
		return DateUtil.parseDate(String.format("%tF", cal));
	}

	/** The time of day (HH:mm:ss) the given minutes from now; the test is skipped when that is not today. */
	protected static String at(int minutes) {
		Calendar cal = Calendar.getInstance();
		// This can go below 0 or past the day: at 00:20, at(-30) gives -10.
		int minuteOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) + minutes;
		// Strict bounds, so the result never wraps past midnight and never lands on 00:00 or
		// 23:59.
		Assume.assumeTrue(minuteOfDay > 0 && minuteOfDay < 1439);
		cal.add(Calendar.MINUTE, minutes);
		// "%tT" is HH:mm:ss and keeps the current seconds.
		return String.format("%tT", cal);
	}
}
