package com.zk.patrol.web;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.zk.patrol.PatrolActionTestBase;

/** Plans and routes put in as the pages post them. */
public abstract class PatrolPlanTestBase extends PatrolActionTestBase {

	/**
	 * These arrays are built once, when the class loads, so day(0) is the date at that moment, not
	 * at each call.
	 */
	protected static final String[] DATE = { "patrolPlan.cycleType", "0", "patrolPlan.startDate", day(0), "patrolPlan.endDate", day(2) };
	protected static final String[] WEEK = { "patrolPlan.cycleType", "1", "patrolPlan.weekPlan", "1111111" };
	protected static final String[] MONTH = { "patrolPlan.cycleType", "2", "patrolPlan.monthPlan", "111111111111", "patrolPlan.monthMode", "0" };

	/** A plan kind: its cycle type and more name, value pairs. */
	protected static String[] kind(String cycleType, String... more) {
		List<String> k = new ArrayList<String>(Arrays.asList("patrolPlan.cycleType", cycleType));
		k.addAll(Arrays.asList(more));
		return k.toArray(new String[0]);
	}

	/**
	 * LocalDate.toString gives ISO yyyy-MM-dd, the form in which the date fields are posted.
	 */
	protected static String day(int plus) {
		return LocalDate.now().plusDays(plus).toString();
	}

	/** Saves a plan of the given kind with shifts "HH:mm-HH:mm,..." (an end before its start crosses midnight); returns its id. */
	protected int plan(String[] kind, String shifts, String... more) throws Exception {
		// pin() keeps the name unique, so the new id can be read back by name.
		String name = "plan" + pin();
		List<String> p = new ArrayList<String>(Arrays.asList(kind));
		p.addAll(Arrays.asList(more));
		String[] s = shifts.split(",");
		StringBuilder cross = new StringBuilder();
		for (int i = 0; i < s.length; i++) {
			String[] t = s[i].split("-");
			p.addAll(Arrays.asList("starttime" + (i + 1), t[0], "endtime" + (i + 1), t[1]));
			// "HH:mm" strings sort in time order, so an end below its start crosses midnight:
			// "22:00-02:00" adds "1,". Every flag ends with a comma.
			cross.append(t[1].compareTo(t[0]) < 0 ? "1," : "0,");
		}
		p.addAll(Arrays.asList("patrolPlan.name", name, "shiftSize", String.valueOf(s.length), "isCrossDayArr", cross.toString()));
		// The answer is not checked; a refused save makes the id lookup below throw, as
		// queryForObject does when it finds no row.
		call("patrolPlanAction!edit", p.toArray(new String[0]));
		return jdbc().queryForObject("select id from patrol_plan where name = ?", Integer.class, name);
	}

	/** Posts the route form for a person (type 0) or group (type 1); returns the answer. */
	protected String route(String name, int planId, int type, int personOrGroup, int deviation, String routeInfo, String... more) throws Exception {
		List<String> p = new ArrayList<String>(Arrays.asList("patrolRoute.name", name, "patrolRoute.patrolPlan.id", String.valueOf(planId),
				"patrolRoute.personType", String.valueOf(type), "patrolRoute.patrolPersonGroupId", String.valueOf(personOrGroup),
				"patrolRoute.orderType", "0", "patrolRoute.status", "3", "patrolRoute.deviationTime", String.valueOf(deviation),
				"patrolRoute.timeout", "0", "patrolRoute.roundMinute", "0", "routeInfo", routeInfo));
		// Pairs in more, such as patrolRoute.id or isEdit, are appended after the fixed fields.
		p.addAll(Arrays.asList(more));
		return call("patrolRouteAction!edit", p.toArray(new String[0]));
	}

	protected Integer routeId(String name) {
		List<Integer> ids = jdbc().queryForList("select id from patrol_route where name = ?", Integer.class, name);
		// null when no route has the name, as after a delete.
		return ids.isEmpty() ? null : ids.get(0);
	}
}
