/*
 * Exercises the patrol plan actions against the database: adding date, week and month plans with
 * their shifts, listing and opening them, editing shifts in place, refusing to change or delete a
 * plan that a route uses, and checking name uniqueness. Plans are saved through plan(), which
 * posts the form as the page does and returns the new id. Results are read back both from the
 * action answers and with JDBC.
 */
package com.zk.patrol.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PatrolPlanActionTest extends PatrolPlanTestBase {

	/**
	 * Reads a plan's name back by id; plan() builds each name from a fresh pin, so tests learn it
	 * only this way.
	 */
	private String name(int id) {
		return jdbc().queryForObject("select name from patrol_plan where id = ?", String.class, id);
	}

	@Test
	public void addListAndOpenPlanWithThreeShifts() throws Exception {
		// The shift 22:00-02:00 ends before it starts, so plan() sends isCrossDayArr as 0,0,1, and
		// the row stored for it has is_cross_day 1.
		int id = plan(DATE, "08:00-10:00,12:00-14:00,22:00-02:00");
		String list = call("patrolPlanAction!getAll", "patrolPlan.name", name(id));
		assertTrue(list, list.contains("\"total\":1") && list.contains("\"startDate\":\"" + day(0) + "\""));
		assertEquals(Integer.valueOf(1), jdbc().queryForObject(
				"select count(*) from patrol_shift where plan_id = ? and is_cross_day = 1 and start_time = '22:00'", Integer.class, id));
		// The edit page lists the cross-day shift first: starttime1 is 22:00 and the flags read
		// 1,0,0, although the plan was posted as 0,0,1.
		String page = call("patrolPlanAction!getById", "id", String.valueOf(id));
		assertTrue(page, page.contains("value=\"" + name(id) + "\"") && page.contains("name=\"starttime1\" value=\"22:00\"")
				&& page.contains("name=\"shiftSize\" value=\"3\"") && page.contains("value=\"1,0,0,\""));
	}

	@Test
	public void weekAndMonthPlansKeepNoDates() throws Exception {
		// The week plan is posted with a start and end date and the month plan with a start date,
		// yet the save keeps none of them.
		int week = plan(WEEK, "08:00-09:00", "patrolPlan.startDate", day(0), "patrolPlan.endDate", day(1));
		int month = plan(MONTH, "08:00-09:00", "patrolPlan.startDate", day(0));
		for (int id : new int[] { week, month }) {
			Map<String, Object> row = jdbc().queryForMap("select start_date, end_date from patrol_plan where id = ?", id);
			assertTrue(row.toString(), row.get("start_date") == null && row.get("end_date") == null);
		}
	}

	@Test
	public void editRenamesAndReplacesShifts() throws Exception {
		int id = plan(WEEK, "08:00-09:00,12:00-13:00");
		// Shift ids are read in start-time order so the 08:00 shift's id can be sent back as
		// shiftId1.
		List<Integer> shifts = jdbc().queryForList("select id from patrol_shift where plan_id = ? order by start_time", Integer.class, id);
		String name = "renamed" + pin();
		// Only the first shift carries its id, so it is updated in place to 07:00-08:00, while the
		// second is posted as 23:00-01:00 with cross-day flag 1.
		assertTrue(ok(call("patrolPlanAction!edit", "patrolPlan.id", String.valueOf(id), "patrolPlan.name", name, "patrolPlan.cycleType", "1",
				"patrolPlan.weekPlan", "0000011", "shiftSize", "2", "isCrossDayArr", "0,1", "shiftId1", String.valueOf(shifts.get(0)),
				"starttime1", "07:00", "endtime1", "08:00", "starttime2", "23:00", "endtime2", "01:00")));
		assertEquals(name, name(id));
		List<Map<String, Object>> now = jdbc().queryForList("select id, is_cross_day from patrol_shift where plan_id = ? order by start_time", id);
		assertEquals(2, now.size());
		// In start-time order 07:00 comes before 23:00, so row 0 is the kept shift and row 1 the
		// new cross-day one; only two shifts remain.
		assertEquals(shifts.get(0), now.get(0).get("id"));
		assertEquals(1, ((Number) now.get(1).get("is_cross_day")).intValue());
	}

	@Test
	public void planOfARouteIsNeitherEditedNorDeleted() throws Exception {
		int id = plan(WEEK, "08:00-09:00");
		String routeName = "r" + pin();
		// A route with an empty point list is enough to tie the plan to a route, which makes both
		// edit and delete answer ret 500.
		assertTrue(ok(route(routeName, id, 0, person(pin(), null), 0, "[]")));
		String edit = call("patrolPlanAction!edit", "patrolPlan.id", String.valueOf(id), "patrolPlan.name", "x" + pin(), "patrolPlan.cycleType", "1",
				"patrolPlan.weekPlan", "1111111", "shiftSize", "1", "isCrossDayArr", "0", "starttime1", "08:00", "endtime1", "09:00");
		assertTrue(edit, edit.contains("\"ret\":\"500\"") && edit.contains("cannot be edited"));
		String del = call("patrolPlanAction!del", "ids", String.valueOf(id));
		assertTrue(del, del.contains("\"ret\":\"500\"") && del.contains("cannot be deleted"));

		// Once the route is gone the same plan deletes, and its shifts go with it.
		assertTrue(ok(call("patrolRouteAction!del", "ids", String.valueOf(routeId(routeName)))));
		assertTrue(ok(call("patrolPlanAction!del", "ids", String.valueOf(id))));
		assertEquals(Integer.valueOf(0), jdbc().queryForObject("select count(*) from patrol_shift where plan_id = ?", Integer.class, id));
	}

	@Test
	public void planNameIsFreeUnlessAnotherPlanHasIt() throws Exception {
		String taken = name(plan(WEEK, "08:00-09:00"));
		assertEquals("false", call("patrolPlanAction!validatePatrolPlanName", "patrolPlan.name", taken));
		assertEquals("true", call("patrolPlanAction!validatePatrolPlanName", "patrolPlan.name", "free" + pin()));
		// When the taken name is also passed as name, the name being edited, the check accepts it
		// as the plan's own.
		assertEquals("true", call("patrolPlanAction!validatePatrolPlanName", "patrolPlan.name", taken, "name", taken));
	}
}
