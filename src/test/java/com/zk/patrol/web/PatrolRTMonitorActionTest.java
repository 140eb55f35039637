/*
 * Checks the real-time patrol monitor: a request with initRequest=true returns each of today's
 * routes in full, while initRequest=false returns point states keyed by route id, point id and
 * route key. entries() picks one route's entries out of the full answer by the route id prefix of
 * their routeId. The tests cover plans of all three cycle types, an overnight shift seen before
 * and after its start, and a route whose group was deleted, and one test also reads a day's run
 * straight from Redis through the store.
 */
package com.zk.patrol.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.redis.impl.PatrolRTMonitorStore;

public class PatrolRTMonitorActionTest extends PatrolRouteTestBase {
	@Autowired
	private PatrolRTMonitorStore store;

	/** The monitor's entries (initRequest=true) of the route, the key first. */
	private List<JSONObject> entries(PatrolRoute route) throws Exception {
		JSONArray routes = new JSONObject(call("patrolRTMonitorAction!getAllPatrolRoute", "initRequest", "true")).getJSONArray("routes");
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (int i = 0; i < routes.length(); i++) {
			// Entry ids start with the route id and an underscore, so matching the prefix together
			// with the underscore keeps route 1 from also taking the entries of route 12.
			if (routes.getJSONObject(i).getString("routeId").startsWith(route.getId() + "_")) {
				entries.add(routes.getJSONObject(i));
			}
		}
		return entries;
	}

	/** Today's routes of date, week and month plans, in full and then as point states. */
	@Test
	public void showsTodaysRoutesThenPointStates() throws Exception {
		String pin = pin();
		int person = person(pin, null);
		List<PatrolRoute> routes = new ArrayList<PatrolRoute>();
		// Cycle types 0, 1 and 2 give one route each, all for the same person with a shift over
		// the whole day.
		for (short cycleType = 0; cycleType <= 2; cycleType++) {
			routes.add(route(plan(cycleType, day(0, 0), day(0, 0), "00:00:00-23:59:59"), (short) 0, person, 1));
		}
		// The point states are fetched once; each route's first point must appear in them with no
		// persons yet and status 11.
		String states = call("patrolRTMonitorAction!getAllPatrolRoute", "initRequest", "false");
		for (PatrolRoute route : routes) {
			List<JSONObject> entries = entries(route);
			assertEquals(1, entries.size());
			assertTrue(entries.get(0).getString("pRouteName").contains(route.getName() + "&nbsp;&nbsp;[ " + LocalDate.now() + " 00:00:00 ~ "));
			String patrolObject = entries.get(0).getString("patrolObject");
			// patrolObject may be cut short with an ellipsis, so after the dots are removed it
			// only has to match the start of the person's name.
			assertTrue(entries.get(0).getString("pRouteName").endsWith(patrolObject) && ("name-" + pin + " T").startsWith(patrolObject.replace("...", "")));
			String point = entries.get(0).getJSONArray("patrolPoints").getJSONObject(0).getString("pointId");
			assertTrue(states, states.contains("{\"id\":\"" + entries.get(0).getString("routeId") + "_" + point + "_"
					+ entries.get(0).getString("routeKey") + "\",\"emps\":\"\",\"status\":11,"));
		}
	}

	/**
	 * An overnight shift before its start shows yesterday's run (over, so missed) and leaves today's run untouched;
	 * at or after its start it runs until tomorrow.
	 */
	@Test
	public void overnightShiftWindows() throws Exception {
		LocalDate today = LocalDate.now();
		int person = person(pin(), null);
		String start = at(10);
		String end = at(-10);
		PatrolRoute notStarted = route(plan((short) 0, day(0, -1), day(0, 1), start + "-" + end), (short) 0, person, 1);
		List<JSONObject> entries = entries(notStarted);
		assertEquals(1, entries.size());
		// The window runs from yesterday at the shift start to today at its end, both printed with
		// their dates.
		assertTrue(entries.get(0).getString("pRouteName").contains("[ " + today.minusDays(1) + " " + start + " ~ " + today + " " + end + " ]"));
		assertEquals(16, entries.get(0).getJSONArray("patrolPoints").getJSONObject(0).getInt("status"));
		// Today's run is read straight from Redis under the date-plan type, with a key of plan
		// type 0, today's date, the route id and 1.
		JSONObject todays = new JSONObject(store.getRouteInfoFromRedis("PATROL_PLAN_TYPE_DATE", "PATROL_PLAN_0_" + today + "_" + notStarted.getId() + "_1"));
		assertEquals(11, todays.getJSONArray("patrolShifts").getJSONObject(0).getJSONArray("patrolPoints").getJSONObject(0).getInt("status"));

		String started = at(-10);
		String ends = at(-20);
		entries = entries(route(plan((short) 0, day(0, -1), day(0, 1), started + "-" + ends), (short) 0, person, 1));
		assertTrue(entries.toString(), entries.get(0).getString("pRouteName").contains("[ " + today + " " + started + " ~ " + today.plusDays(1) + " " + ends + " ]"));
	}

	/** A route of a group deleted since shows no one patrolling it. */
	@Test
	public void routeOfADeletedGroupShowsNoPatrolObject() throws Exception {
		int group = group("d" + pin());
		PatrolRoute route = route(plan((short) 1, null, null, "00:00:00-23:59:59"), (short) 1, group, 1);
		// Only the group row is deleted, with SQL, so the route still holds the group's id.
		jdbc().update("delete from patrol_group where id = ?", group);
		assertEquals("", entries(route).get(0).getString("patrolObject"));
	}
}
