package com.zk.patrol.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import com.zk.patrol.biz.IPatrolTotalBiz;
import com.zk.patrol.biz.IPatrolTransactionBiz;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolTransaction;
import com.zk.patrol.util.PatrolConstUtil;

public class PatrolTotalActionTest extends PatrolRouteTestBase {
	@Autowired
	@Qualifier("patrolStartQuertz")
	private Scheduler scheduler;
	@Autowired
	private IPatrolTotalBiz totalBiz;
	@Autowired
	private IPatrolTransactionBiz transBiz;
	private final TriggerKey schedule = TriggerKey.triggerKey("patrolRouteTotalTime", "DEFAULT");

	/** No count runs alongside a test's own (two counts at once would each write a total). */
	@Before
	public void holdTheSchedule() throws Exception {
		// Pausing stops new firings only; a count already running goes on.
		scheduler.pauseTrigger(schedule);
		// Waits only for a running count to end.
		waitFor(() -> true);
	}

	@After
	public void resumeTheSchedule() throws Exception {
		scheduler.resumeTrigger(schedule);
	}

	/** Waits until the totals are there and no count is running. */
	private void waitFor(BooleanSupplier there) throws Exception {
		// Gives up after 300 waits of 200 ms, about 60 seconds, without failing; the caller's
		// asserts then fail.
		for (int i = 0; i < 300 && !(there.getAsBoolean() && scheduler.getCurrentlyExecutingJobs().isEmpty()); i++) {
			Thread.sleep(200);
		}
	}

	/** An event of the person at the route's n-th point (0-based) some minutes ago. */
	private void event(PatrolRoute route, String pin, int n, int status, int minutesAgo) {
		// Points are taken in id order, and get(n) throws when the route has fewer than n + 1
		// points.
		Integer point = jdbc().queryForList("select point_id from patrol_route_point where route_id = ? order by id", Integer.class, route.getId()).get(n);
		// The long 60000L keeps the minute product from overflowing int.
		jdbc().update("insert into patrol_transaction (event_time, route_id, patrol_point_id, patrol_point_status, pin) values (?, ?, ?, ?, ?)",
				new Timestamp(System.currentTimeMillis() - minutesAgo * 60000L), route.getId(), point, status, pin);
	}

	/** should, real, lack, wrong and absence of the route's total of the type (1 route, 0 person), with its pin. */
	private List<Map<String, Object>> totals(PatrolRoute route, int type) {
		// counts() reads these short aliases.
		return jdbc().queryForList("select should_patrol_times s, real_patrol_times r, lack_patrol_times l, wrong_patrol_times w,"
				+ " absence_patrol_times a, pin from patrol_total where route_name = ? and total_type = ? order by pin", route.getName(), type);
	}

	private String counts(Map<String, Object> total) {
		// For example "4 1 2 1 1", in the order should, real, lack, wrong, absence.
		return total.get("s") + " " + total.get("r") + " " + total.get("l") + " " + total.get("w") + " " + total.get("a");
	}

	/** The trigger fired once computes today's totals, then listed per route and per person. */
	@Test
	public void triggerComputesTotalsListedPerRouteAndPerPerson() throws Exception {
		String pin = pin();
		PatrolRoute route = route(plan((short) 1, null, null, "00:00:00-23:59:59"), (short) 0, person(pin, null), 2);
		event(route, pin, 0, 1, 0);
		// triggerJob fires the job once at once through its own trigger, so the paused schedule
		// does not hold it back.
		scheduler.triggerJob(scheduler.getTrigger(schedule).getJobKey());
		// Waits for the person total (type 0).
		waitFor(() -> !totals(route, 0).isEmpty());
		String routes = call("patrolRouteTotalAction!getAll", "entity.routeName", route.getName());
		// Two points in one whole-day shift give should 2, and one event gives real 1.
		assertTrue(routes, routes.contains("\"total\":1") && routes.contains("\"shouldPatrolTimes\":2,\"realPatrolTimes\":1,\"lackPatrolTimes\":0"));
		String persons = call("patrolPersonTotalAction!getAll", "entity.routeName", route.getName());
		assertTrue(persons, persons.contains("\"total\":1") && persons.contains("\"pin\":\"" + pin + "\"") && persons.contains("\"totalType\":0"));
	}

	@Test
	public void exportsRouteAndPersonTotals() throws Exception {
		String pin = pin();
		PatrolRoute route = route(plan((short) 2, null, null, "00:00:00-23:59:59"), (short) 0, person(pin, null), 1);
		// Counts directly, without the scheduler.
		totalBiz.statisticsMain();
		for (String action : new String[] { "patrolRouteTotalAction", "patrolPersonTotalAction" }) {
			HSSFSheet sheet = export(action + "!export", "entity.routeName=" + route.getName());
			// Last row index 1 means the header plus one data row.
			assertEquals(1, sheet.getLastRowNum());
			assertTrue(sheet.getRow(1).getCell(2).getStringCellValue().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
	}

	/** A shift that ended without events is absent and all its points lacking, carried past a shift still open. */
	@Test
	public void countsEachShiftAndCarriesTheLackOfEndedOnes() throws Exception {
		String pin = pin();
		// An ended shift (-30 to -20 minutes) and an open one (-10 to +10 minutes), on a plan for
		// today only.
		PatrolPlan plan = plan((short) 0, day(0, 0), day(0, 0), at(-30) + "-" + at(-20), at(-10) + "-" + at(10));
		PatrolRoute route = route(plan, (short) 0, person(pin, null), 2);
		// Both events fall in the open shift, 5 and 3 minutes ago.
		event(route, pin, 0, 1, 5);
		event(route, pin, 1, 13, 3);
		totalBiz.statisticsMain();
		// Should 4 is two shifts of two points, and lack 2 and absence 1 come from the ended
		// shift; real 1 and wrong 1 split the two events, the status 13 one counted as wrong.
		assertEquals("4 1 2 1 1", counts(totals(route, 1).get(0)));
		assertEquals("4 1 2 1 1", counts(totals(route, 0).get(0)));
	}

	/** Date plans are counted while today (cross-day shifts: yesterday) lies in their whole dates. */
	@Test
	public void datePlansCountedByTheirWholeDates() throws Exception {
		int person = person(pin(), null);
		// This starts a month ago plus a day and ends tomorrow, so today is inside.
		PatrolRoute spanningMonths = route(plan((short) 0, day(-1, 1), day(0, 1), "08:00:00-09:00:00"), (short) 0, person, 1);
		PatrolRoute nextMonth = route(plan((short) 0, day(1, -1), day(1, 1), "08:00:00-09:00:00"), (short) 0, person, 1);
		PatrolRoute endedYesterday = route(plan((short) 0, day(0, -2), day(0, -1), "08:00:00-09:00:00"), (short) 0, person, 1);
		// The 22:00 shift starts yesterday, the plan's last day, so it is still counted.
		PatrolRoute crossDayEndedYesterday = route(plan((short) 0, day(0, -2), day(0, -1), "22:00:00-06:00:00"), (short) 0, person, 1);
		totalBiz.statisticsMain();
		assertEquals(1, totals(spanningMonths, 1).size());
		assertEquals(0, totals(nextMonth, 1).size());
		assertEquals(0, totals(endedYesterday, 1).size());
		assertEquals(1, totals(crossDayEndedYesterday, 1).size());
	}

	/** Each group member keeps a person total of their own, also one who joins after the first count. */
	@Test
	public void oneTotalPerGroupMember() throws Exception {
		String pinA = pin();
		String pinB = pin();
		int personA = person(pinA, null);
		int personB = person(pinB, null);
		int group = group("g" + pinA, personA);
		PatrolRoute route = route(plan((short) 1, null, null, "00:00:00-23:59:59"), (short) 1, group, 1);
		totalBiz.statisticsMain();
		// Person B joins the group after the first count, directly in the table.
		jdbc().update("insert into patrol_group_person (group_id, person_id) values (?, ?)", group, personB);
		totalBiz.statisticsMain();
		Set<Object> pins = new HashSet<Object>();
		totals(route, 0).forEach(total -> pins.add(total.get("pin")));
		assertEquals(new HashSet<Object>(Arrays.asList(pinA, pinB)), pins);
	}

	/** A route of a group deleted since is counted with no one, and the count goes on. */
	@Test
	public void routeOfADeletedGroupIsCountedWithNoOne() throws Exception {
		int group = group("d" + pin());
		PatrolRoute route = route(plan((short) 1, null, null, "00:00:00-23:59:59"), (short) 1, group, 1);
		// The group row goes, but the route still points to it.
		jdbc().update("delete from patrol_group where id = ?", group);
		totalBiz.statisticsMain();
		assertEquals(1, totals(route, 1).size());
	}

	/** With all members patrolling, a point is done once each member swiped it: swipes at other points do not add up. */
	@Test
	public void allMembersModeCompletesAPointOnlyWhenEveryMemberSwipedIt() {
		List<PatrolTransaction> swipes = new ArrayList<PatrolTransaction>();
		// "a@1" is pin a at point 1: a and b both swiped point 1, only b swiped point 2.
		for (String swipe : new String[] { "a@1", "b@2", "b@1" }) {
			PatrolTransaction tran = new PatrolTransaction();
			tran.setPin(swipe.split("@")[0]);
			tran.setPatrolPointId(Integer.valueOf(swipe.split("@")[1]));
			swipes.add(tran);
		}
		assertEquals(Arrays.asList(1, 3), transBiz.totalRealPatrolTimes(swipes, PatrolConstUtil.PATROLMODEALL, 2, "routeTotal", null));
	}
}
