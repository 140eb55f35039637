/*
 * Tests the patrol route actions: saving a route with ordered points together with the day's copy
 * kept in Redis, refusing a person or group whose shifts clash, deleting, name checks, disabling
 * and enabling, the plans offered to a route, the choosers and route tree, the guard on a route
 * whose shift is running, and the round and deviation limits. Routes are posted through route() on
 * a plan saved by plan(), and results are read back from the database, from Redis and from the
 * action answers.
 */
package com.zk.patrol.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Assume;
import org.junit.Test;

import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.redis.impl.PatrolRTMonitorStore;

public class PatrolRouteActionTest extends PatrolPlanTestBase {

	/**
	 * Reads today's Redis copy of a route on a date plan, under a key ending in the route id and
	 * 0; deleteTakesPointsAndRedisData expects null once the route is deleted.
	 */
	private String redisDay(int routeId) {
		return applicationContext.getBean(PatrolRTMonitorStore.class).getRouteInfoFromRedis("PATROL_PLAN_TYPE_DATE",
				"PATROL_PLAN_0_" + day(0) + "_" + routeId + "_0");
	}

	@Test
	public void addListAndOpenRouteWithOrderedPoints() throws Exception {
		int[] p = points(pin(), 2);
		int p1 = p[0], p2 = p[1];
		String name = "r" + pin();
		String person = pin();
		int plan = plan(DATE, "08:00-09:00");
		// The points are sent in the order p2, p1; that order is kept in the link rows by id and
		// in the Redis copy, where P2- comes before P1-.
		assertTrue(ok(route(name, plan, 0, person(person, null), 5, "[{'checkPointId':" + p2 + ",'intervalTime':3,'deviationTime':1},"
				+ "{'checkPointId':" + p1 + ",'intervalTime':4,'deviationTime':2}]")));
		int id = routeId(name);
		assertEquals(Arrays.asList(p2, p1), jdbc().queryForList("select point_id from patrol_route_point where route_id = ? order by id", Integer.class, id));
		String redis = redisDay(id);
		assertTrue(redis, redis.contains("\"patrolObject\":\"name-" + person + " T\"") && redis.indexOf("P2-") < redis.indexOf("P1-"));

		String list = call("patrolRouteAction!getAll", "patrolRoute.name", name);
		assertTrue(list, list.contains("\"total\":1") && list.contains("\"patrolPlan.id\":" + plan));
		String page = call("patrolRouteAction!getById", "id", String.valueOf(id));
		// The edit page's point chooser leaves out -1 and the route's points, in the order they
		// were posted.
		assertTrue(page, page.contains("name-" + person) && page.contains("not in -1," + p2 + "," + p1 + ")")
				&& page.contains("'checkPointId':'" + p2 + "'"));
	}

	@Test
	public void editRefusesOverlappingShiftsOfThePersonOrGroup() throws Exception {
		int person = person(pin(), null), plan = plan(WEEK, "08:00-09:00");
		int group = group("g" + pin(), person);
		// The first route takes the person; a second route on the same plan is refused for the
		// person and for a group that holds the person.
		assertTrue(ok(route("r" + pin(), plan, 0, person, 0, "[]")));
		String same = route("r" + pin(), plan, 0, person, 0, "[]");
		assertTrue(same, same.contains("The person already has a route"));
		String sameByGroup = route("r" + pin(), plan, 1, group, 0, "[]");
		assertTrue(sameByGroup, sameByGroup.contains("The patrol group already has a route"));
		// A month plan from 08:30 overlaps the week plan's 08:00-09:00 shift, so the group is
		// refused even though the plan differs.
		String overlap = route("r" + pin(), plan(MONTH, "08:30-10:00"), 1, group, 0, "[]");
		assertTrue(overlap, overlap.contains("The shifts overlap"));
		String name = "r" + pin();
		// A date plan five to six days ahead with a 09:30-10:00 shift stays clear of 08:00-09:00,
		// so the group may take it.
		int later = plan(kind("0", "patrolPlan.startDate", day(5), "patrolPlan.endDate", day(6)), "09:30-10:00");
		assertTrue(ok(route(name, later, 1, group, 0, "[]")));
		// Posting the same route again with its own id is an edit, and the route's own shifts do
		// not count as a clash.
		assertTrue(ok(route(name, later, 1, group, 0, "[]", "patrolRoute.id", String.valueOf(routeId(name)))));
		// the routes of every member of a group are checked, not only the last member's
		int other = person(pin(), null);
		// The second member is added with SQL and gets a 13:00-14:00 week route of its own.
		jdbc().update("insert into patrol_group_person (group_id, person_id) values (?, ?)", group, other);
		String otherRoute = "r" + pin();
		assertTrue(ok(route(otherRoute, plan(WEEK, "13:00-14:00"), 0, other, 0, "[]")));
		PatrolRoute groupRoute = new PatrolRoute();
		groupRoute.setPersonType((short) 1);
		groupRoute.setPatrolPersonGroupId(group);
		Set<Integer> checked = new HashSet<Integer>();
		// For a group route, getRouteList must return the routes of both members: the new member's
		// route and the first person's earliest route.
		applicationContext.getBean(IPatrolRouteBiz.class).getRouteList(groupRoute).forEach(r -> checked.add(r.getId()));
		assertTrue(checked.toString(), checked.contains(routeId(otherRoute)) && checked.contains(jdbc().queryForObject(
				"select min(id) from patrol_route where person_type = 0 and patrol_person_group_id = ?", Integer.class, person)));
	}

	@Test
	public void deleteTakesPointsAndRedisData() throws Exception {
		String name = "r" + pin();
		route(name, plan(DATE, "08:00-09:00"), 0, person(pin(), null), 0, "[{'checkPointId':" + points(pin(), 1)[0] + ",'intervalTime':3,'deviationTime':1}]");
		int id = routeId(name);
		// The date plan covers today, so saving the route stores today's copy in Redis.
		assertTrue(redisDay(id) != null);
		assertTrue(ok(call("patrolRouteAction!del", "ids", String.valueOf(id))));
		assertNull(routeId(name));
		assertNull(redisDay(id));
		assertEquals(Integer.valueOf(0), jdbc().queryForObject("select count(*) from patrol_route_point where route_id = ?", Integer.class, id));
	}

	@Test
	public void routeNameIsFreeUnlessAnotherRouteHasIt() throws Exception {
		String name = "r" + pin();
		route(name, plan(WEEK, "08:00-09:00"), 0, person(pin(), null), 0, "[]");
		assertEquals("false", call("patrolRouteAction!validateRouteName", "patrolRoute.name", name));
		assertEquals("true", call("patrolRouteAction!validateRouteName", "patrolRoute.name", "free" + pin()));
		// When the taken name is also passed as name, the name being edited, the check accepts it
		// as the route's own.
		assertEquals("true", call("patrolRouteAction!validateRouteName", "patrolRoute.name", name, "name", name));
	}

	@Test
	public void disableAndEnableRoutes() throws Exception {
		String a = "r" + pin(), b = "r" + pin();
		route(a, plan(WEEK, "08:00-09:00"), 0, person(pin(), null), 0, "[]");
		route(b, plan(WEEK, "08:00-09:00"), 0, person(pin(), null), 0, "[]");
		String ids = routeId(a) + "," + routeId(b);
		assertTrue(ok(call("patrolRouteAction!disable", "ids", ids)));
		assertTrue(ok(call("patrolRouteAction!enable", "ids", String.valueOf(routeId(a)))));
		// Both routes are disabled and then only a is enabled; in id order a reads 3 and b reads
		// 2, and 3 is also the status that route() posts.
		assertEquals(Arrays.asList(3, 2), jdbc().queryForList("select status from patrol_route where id in (" + ids + ") order by id", Integer.class));
	}

	@Test
	public void plansOfferedToARouteDisableExpiredOnes() throws Exception {
		int ended = plan(kind("0", "patrolPlan.startDate", day(-3), "patrolPlan.endDate", day(-1)), "08:00-09:00");
		int week = plan(WEEK, "08:00-09:00");
		String json = call("patrolRouteAction!getAllJsonData");
		// The date plan that ended yesterday is offered disabled and the week plan enabled.
		assertTrue(json, json.contains("{\"disabled\":true,\"planId\":" + ended + ",") && json.contains("{\"disabled\":false,\"planId\":" + week + ","));
	}

	@Test
	public void choosersAndRouteTreeOpen() throws Exception {
		String person = call("patrolRouteAction!getRoutePerson");
		// The person chooser carries the filterPersonIds field, and the group chooser on the next
		// call does not.
		assertTrue(person, person.contains("patrolPersonAction!getAll.action") && person.contains("name=\"filterPersonIds\""));
		String group = call("patrolRouteAction!getRoutePatrolGroup", "id", "1");
		assertTrue(group, group.contains("patrolGroupAction!getAll.action") && !group.contains("filterPersonIds"));
		String name = "r" + pin();
		route(name, plan(WEEK, "08:00-09:00"), 0, person(pin(), null), 0, "[]");
		String tree = call("patrolRouteAction!getSelect");
		// The tree has root id 0, and each route is an item with its id, its name as text and open
		// set to 1.
		assertTrue(tree, tree.startsWith("{\"id\":0,\"item\":[") && tree.contains("{\"id\":" + routeId(name) + ",\"text\":\"" + name + "\",\"open\":\"1\"}"));
	}

	@Test
	public void routeInARunningShiftIsNotEditedNorDeleted() throws Exception {
		// Skipped from 23:58 on, so that the 00:00-23:59 shift is still running while the calls
		// are made.
		Assume.assumeTrue(LocalTime.now().isBefore(LocalTime.of(23, 58)));
		int person = person(pin(), null), plan = plan(WEEK, "00:00-23:59");
		String running = "r" + pin(), idle = "r" + pin();
		route(running, plan, 0, person, 0, "[]");
		// A weekPlan of seven zeros runs on no day, so the route on this plan is idle.
		route(idle, plan(kind("1", "patrolPlan.weekPlan", "0000000"), "08:00-09:00"), 0, person(pin(), null), 0, "[]");
		String check = call("patrolRouteAction!checkRouteStatus", "routeId", String.valueOf(routeId(running)));
		assertTrue(check, check.contains("cannot be deleted now"));
		assertTrue(ok(call("patrolRouteAction!checkRouteStatus", "routeId", String.valueOf(routeId(idle)))));
		String edit = route(running, plan, 0, person, 0, "[]", "patrolRoute.id", String.valueOf(routeId(running)), "isEdit", "true");
		assertTrue(edit, edit.contains("cannot be edited now"));
	}

	@Test
	public void roundAndDeviationChecks() throws Exception {
		int plain = plan(WEEK, "08:00-10:00,10:30-12:00");
		int cross = plan(WEEK, "08:00-10:30,11:00-14:00,22:00-01:00");
		// The cross plan's shifts last 150, 180 and 180 minutes (08:00-10:30, 11:00-14:00,
		// 22:00-01:00); 150 is accepted and 151 refused, matching the shortest shift.
		assertEquals("true", call("patrolRouteAction!checkRoundMinute", "planId", String.valueOf(cross), "timeValue", "150"));
		assertEquals("false", call("patrolRouteAction!checkRoundMinute", "planId", String.valueOf(cross), "timeValue", "151"));
		// Without a plan id even 1 minute is refused.
		assertEquals("false", call("patrolRouteAction!checkRoundMinute", "timeValue", "1"));
		// 22:00-21:45 crosses midnight and lasts 23 h 45 min, ending 15 minutes before the next
		// start.
		int wide = plan(WEEK, "22:00-21:45");
		for (int id : new int[] { plain, cross, wide }) {
			assertEquals("true", call("patrolRouteAction!checkTime", "planId", String.valueOf(id), "deviationTime", "10"));
			assertEquals("false", call("patrolRouteAction!checkTime", "planId", String.valueOf(id), "deviationTime", "20"));
		}
	}
}
