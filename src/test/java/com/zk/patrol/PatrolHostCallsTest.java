/*
 * Tests what the patrol module does when the host platform calls it, using the database and Redis
 * of the two Spring contexts. Each test gets a fresh pin and builds its own person, device,
 * points, plan and route through the base classes' helpers. It then drives one host entry: access
 * events through getAccRTLog and the queue thread, the start-time init, the person and device
 * hooks of other modules, the record clean-up, the point count, the list-text helpers or the
 * access levels. Results are read back from patrol_transaction by pin, from a route's monitor hash
 * field for one day, or from the host tables.
 */
package com.zk.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zk.acc.biz.impl.AccDeviceBiz;
import com.zk.acc.entity.AccTransaction;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.start.PatrolHostStart;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.patrol.biz.IPatrolDeviceBiz;
import com.zk.patrol.biz.IPatrolTransactionBiz;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.init.PatrolRouteDataInit;
import com.zk.patrol.innerinvoke.PatrolDeviceInnerInvoke;
import com.zk.patrol.innerinvoke.PatrolPersonInnerInvoke;
import com.zk.patrol.license.PatrolModuleAuthCheck;
import com.zk.patrol.resources.PatrolTransDataHandler;
import com.zk.patrol.util.PatrolConstUtil;
import com.zk.patrol.util.PatrolDataUtil;
import com.zk.patrol.util.PatrolScheduleDataClean;
import com.zk.patrol.web.PatrolRouteTestBase;
import com.zk.pers.biz.impl.PersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * What the host platform calls. Access events go through the thread the servlet starts at
 * load, the init classes run as the start runs them, the rest are the bean calls of the host's modules.
 */
public class PatrolHostCallsTest extends PatrolRouteTestBase {
	/**
	 * Static because JUnit makes a new instance per test: the queue thread is started once, by the
	 * first test that sends events, and then serves every later one.
	 */
	private static boolean threadStarted;
	/**
	 * Field initialisers run per test instance, so every test has its own pin, the device serial
	 * "SN"+pin that points() builds on, and today's date as "yyyy-MM-dd" in the default zone.
	 */
	private final String pin = pin(), sn = "SN" + pin, today = LocalDate.now().toString();
	private int[] p;

	@Autowired
	private IPatrolTransactionBiz patrolTransactionBiz;
	@Autowired
	private IPatrolDeviceBiz patrolDeviceBiz;
	@Autowired
	private PersPersonBiz persPersonBiz;
	@Autowired
	private StringRedisTemplate redis;

	/** A plan by date from yesterday to tomorrow with the shifts "HH:mm:ss-HH:mm:ss". */
	private PatrolPlan plan(String... shifts) {
		return plan((short) 0, day(0, -1), day(0, 1), shifts);
	}

	/** A route of a new person (pin) over new points (p) of the device sn, in order, with a new plan of the shifts. */
	private PatrolRoute personRoute(int points, Short orderType, int timeout, String... shifts) {
		p = points(pin, points);
		return route(plan(shifts), PatrolConstUtil.ROUTE_PERSONNEL, person(pin, null), orderType, timeout, p);
	}

	/** An access event at the device sn as the access module's JSON has it: who is "pin" or "cardNo". */
	private String event(String who, String value, int reader, String time) {
		// The reader name "SN<pin>-<reader>" is the patrol_tag_name that points() gave to tag
		// <reader>, which is how an event finds its point.
		return String.format("{\"%s\":\"%s\",\"devSn\":\"%s\",\"readerName\":\"%s-%d\",\"eventTime\":\"%s\",\"createTime\":\"%s\"}",
				who, value, sn, sn, reader, time, time);
	}

	/** Hands the events to getAccRTLog as the access module does and waits until the servlet's thread has taken them. */
	private void events(String... events) throws InterruptedException {
		// Started on first use and never destroyed here, so later tests reuse the running thread.
		if (!threadStarted) {
			new PatrolTransDataHandler().init();
			threadStarted = true;
		}
		for (String event : events) {
			patrolTransactionBiz.getAccRTLog(GsonUtil.fromJson(event, AccTransaction.class));
		}
		// Polls the Redis list PAT_TRANSACTION up to 150 times, 200 ms apart, so for at most 30 s,
		// and stops as soon as the list is empty. It does not fail when the time runs out and
		// leaves that to the assertions.
		for (int i = 0; i < 150 && redis.opsForList().size("PAT_TRANSACTION") > 0; i++) {
			Thread.sleep(200);
		}
	}

	/** The person's patrol records as "pointId:status", in order. */
	private List<String> records() {
		// SQL || builds "pointId:status", for example "17:13" for a wrong-route event at point 17;
		// ordering by id gives insertion order.
		return jdbc().queryForList("select patrol_point_id || ':' || patrol_point_status from patrol_transaction where pin = ? order by id",
				String.class, pin);
	}

	/** The monitor data in Redis of a route by date on a day. */
	private String monitor(PatrolRoute route, String day, int crossDay) {
		// The field is "PATROL_PLAN_0_" + day + "_" + route id + "_" + crossDay. crossDay is 1 for
		// a shift that runs past midnight, as the cross-day test reads it.
		return (String) redis.opsForHash().get("PATROL_PLAN_TYPE_DATE", "PATROL_PLAN_0_" + day + "_" + route.getId() + "_" + crossDay);
	}

	@Test
	public void accessEventBecomesPatrolRecordOfGroupRoute() throws Exception {
		int person = person(pin, "c" + pin);
		int group = group("g" + pin, person);
		p = points(pin, 1);
		PatrolRoute route = route(plan("08:00:00-10:00:00"), PatrolConstUtil.ROUTE_GROUP, group, PatrolConstUtil.ALL_DISORDER, 0, p);
		events(event("cardNo", "c" + pin, 1, today + " 08:30:00"));
		Map<String, Object> row = jdbc().queryForMap("select * from patrol_transaction where pin = ?", pin);
		assertEquals(route.getId(), row.get("route_id"));
		assertEquals(route.getName(), row.get("route_name"));
		assertEquals(1, row.get("patrol_point_status"));
		assertEquals(group, row.get("group_id"));
		assertEquals("g" + pin, row.get("group_name"));
		assertEquals("name-" + pin, row.get("name"));
		String monitor = monitor(route, today, 0);
		assertTrue(monitor, monitor.contains("\"status\":1,") && monitor.contains("\"personId\":" + person));
	}

	@Test
	public void eventsOutsideTheShiftsOfUnknownCardsOrFailingAreDroppedAndTheQueueGoesOn() throws Exception {
		personRoute(1, PatrolConstUtil.ALL_DISORDER, 0, "08:00:00-10:00:00");
		// Four events in one batch. The first has no eventTime, the second a card "x"+pin that no
		// one holds, and the third comes at 10:01, one minute past the shift's end. Only the
		// fourth, at 09:00, is valid. A single record shows that the first three were dropped and
		// the thread carried on after them.
		events("{\"pin\":\"" + pin + "\",\"devSn\":\"" + sn + "\",\"readerName\":\"" + sn + "-1\"}",
				event("cardNo", "x" + pin, 1, today + " 09:00:00"),
				event("pin", pin, 1, today + " 10:01:00"),
				event("pin", pin, 1, today + " 09:00:00"));
		assertEquals(Arrays.asList(p[0] + ":1"), records());
	}

	@Test
	public void theEventThreadEndsWhenTheServletIsDestroyed() throws Exception {
		// Counted rather than assumed to be zero, because events() may already have left such a
		// thread running.
		int before = eventThreads();
		PatrolTransDataHandler handler = new PatrolTransDataHandler();
		handler.init();
		assertEquals(before + 1, eventThreads());
		handler.destroy();
		// The thread ends by itself after destroy, so the test waits up to 50 × 100 ms = 5 s for
		// the count to drop.
		for (int i = 0; i < 50 && eventThreads() > before; i++) {
			Thread.sleep(100);
		}
		assertEquals(before, eventThreads());
	}

	private static int eventThreads() {
		return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("PatrolTransHandleThread")).count();
	}

	@Test
	public void orderedRouteMarksAPointOutOfOrderAsWrongRoute() throws Exception {
		personRoute(2, PatrolConstUtil.ORDER, 0, "08:00:00-10:00:00");
		// With ORDER, point 1 must come first. Point 2 at 08:10 gets 13 (wrong route); then point
		// 1 at 08:20 and point 2 at 08:30 keep the order and get 1.
		events(event("pin", pin, 2, today + " 08:10:00"), event("pin", pin, 1, today + " 08:20:00"),
				event("pin", pin, 2, today + " 08:30:00"));
		assertEquals(Arrays.asList(p[1] + ":13", p[0] + ":1", p[1] + ":1"), records());
	}

	@Test
	public void unorderedRouteTakesAnyOrderAndMarksEventsInTheTimeoutAsOvertime() throws Exception {
		personRoute(2, PatrolConstUtil.ALL_DISORDER, 10, "08:00:00-10:00:00");
		// Timeout 10 with a shift from 08:00. Point 2 at 07:45 is 15 minutes early and makes no
		// record, while point 2 at 07:55 is within the 10 minutes and gets 14. Point 1 at 08:30
		// and again at 08:40 gets 1 both times.
		events(event("pin", pin, 2, today + " 07:45:00"), event("pin", pin, 2, today + " 07:55:00"),
				event("pin", pin, 1, today + " 08:30:00"), event("pin", pin, 1, today + " 08:40:00"));
		assertEquals(Arrays.asList(p[1] + ":14", p[0] + ":1", p[0] + ":1"), records());
	}

	@Test
	public void crossDayShiftTakesEventsAfterMidnightToTheDayItStarted() throws Exception {
		PatrolRoute route = personRoute(1, PatrolConstUtil.ALL_DISORDER, 0, "22:00:00-06:00:00");
		// 02:00 today falls in the 22:00–06:00 shift that began yesterday, and 23:00 falls in the
		// one that begins today. So each appears only in the crossDay 1 data of the day its shift
		// starts. The plan starting yesterday makes the earlier shift exist.
		events(event("pin", pin, 1, today + " 02:00:00"), event("pin", pin, 1, today + " 23:00:00"));
		assertEquals(Arrays.asList(p[0] + ":1", p[0] + ":1"), records());
		String yesterdays = monitor(route, LocalDate.parse(today).minusDays(1).toString(), 1), todays = monitor(route, today, 1);
		assertTrue(yesterdays, yesterdays.contains(today + " 02:00:00") && !yesterdays.contains(today + " 23:00:00"));
		assertTrue(todays, todays.contains(today + " 23:00:00") && !todays.contains(today + " 02:00:00"));
	}

	@Test
	public void routeDataInitPutsRoutesIntoRedisAtStart() throws Exception {
		// a person whose id is also the id of a group patrolled by all its members
		int person = 1000000000 + (int) (System.currentTimeMillis() / 1000 % 1000000000L);
		jdbc().update("insert into pers_person (id, pin, name, status, person_type) values (?, ?, ?, 0, 0)", person, pin, "n" + pin);
		jdbc().update("insert into patrol_person (id) values (?)", person);
		jdbc().update("insert into patrol_group (id, name, patrol_mode) values (?, ?, 1)", person, "g" + pin);
		PatrolRoute route = route(plan("08:00:00-10:00:00"), PatrolConstUtil.ROUTE_PERSONNEL, person, PatrolConstUtil.ORDER, 0,
				points(pin, 1));
		// a record of a pin that is no person's, and a route of a group deleted since
		jdbc().update("insert into patrol_transaction (event_time, route_id, patrol_point_id, patrol_point_status, pin) values (?, ?, ?, 13, ?)",
				Timestamp.valueOf(today + " 08:30:00"), route.getId(), jdbc().queryForObject("select point_id from patrol_route_point where route_id = ?",
						Integer.class, route.getId()), "none" + pin);
		// A group without members, deleted after its route is made, so the route refers to a group
		// that no longer exists.
		int deleted = group("d" + pin);
		PatrolRoute ofDeleted = route(plan("08:00:00-10:00:00"), PatrolConstUtil.ROUTE_GROUP, deleted, PatrolConstUtil.ORDER, 0, points(pin(), 1));
		jdbc().update("delete from patrol_group where id = ?", deleted);
		// Both routes' fields for today are removed, so what the asserts read can only have been
		// written by runInit.
		for (PatrolRoute r : Arrays.asList(route, ofDeleted)) {
			redis.opsForHash().delete("PATROL_PLAN_TYPE_DATE", "PATROL_PLAN_0_" + today + "_" + r.getId() + "_0");
		}
		PatrolHostStart.runInit(applicationContext, false);
		String monitor = monitor(route, today, 0);
		// The patrol object shows as pin(name) of the person, and the record of the unknown pin
		// still sets status 13.
		assertTrue(monitor, monitor.contains("\"patrolObject\":\"" + pin + "(n" + pin + ")\"") && monitor.contains("\"status\":13"));
		// No patrolMode key: the route was read as a person route, not as the group with the same
		// id.
		assertFalse(monitor, monitor.contains("patrolMode"));
		// The route of the deleted group still gets its entry, with an empty patrol object.
		assertTrue(monitor(ofDeleted, today, 0).contains("\"patrolObject\":\"\""));
	}

	@Test
	public void routeDataInitKeepsTheLastDayOfADatePlanOverADaylightSavingChange() throws Exception {
		PatrolRoute route = personRoute(1, PatrolConstUtil.ORDER, 0, "08:00:00-10:00:00");
		TimeZone zone = TimeZone.getDefault();
		// The default zone is JVM-wide and the date helpers work in it, so it is swapped for this
		// zone and restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// clocks go forward on 2030-03-31, so the plan lasts 23 hours from its first midnight to its last
			route.getPatrolPlan().setStartDate(java.sql.Date.valueOf("2030-03-31"));
			route.getPatrolPlan().setEndDate(java.sql.Date.valueOf("2030-04-01"));
			// createBean makes a new autowired PatrolRouteDataInit; the changed dates exist only
			// on the in-memory plan, since nothing here saves them.
			applicationContext.getAutowireCapableBeanFactory().createBean(PatrolRouteDataInit.class).initRouteData(route);
			assertNotNull(monitor(route, "2030-04-01", 0));
		} finally {
			TimeZone.setDefault(zone);
			redis.opsForHash().delete("PATROL_PLAN_TYPE_DATE", "PATROL_PLAN_0_2030-03-31_" + route.getId() + "_0",
					"PATROL_PLAN_0_2030-04-01_" + route.getId() + "_0");
		}
	}

	@Test
	@Transactional
	public void personDataInitCopiesThePersonsIntoANewModule() {
		jdbc().update("delete from patrol_group_person");
		person(pin, null);
		jdbc().update("delete from patrol_person");
		applicationContext.getBean(ApplicationContextUtil.class).setApplicationContext(applicationContext);
		PatrolHostStart.runInit(applicationContext, true);
		// Every host person, not only this test's, must now be a patrol person.
		assertEquals(jdbc().queryForObject("select count(*) from pers_person", Long.class),
				jdbc().queryForObject("select count(*) from patrol_person", Long.class));
	}

	@Test
	public void personChangesFromThePersonnelModule() throws Exception {
		PatrolPersonInnerInvoke invoke = applicationContext.getBean(PatrolPersonInnerInvoke.class);
		int kept = person(pin, null), gone = person(pin(), null);
		int[] added = new int[4];
		for (int i = 0; i < added.length; i++) {
			// pin+i adds a 14th digit, so these pins cannot equal any 13-digit pin() of this run
			// or another.
			added[i] = person(pin + i, null);
		}
		// Taken out of patrol_person, so each hook below has to put its own person back.
		jdbc().update("delete from patrol_person where id in (?, ?, ?, ?)", added[0], added[1], added[2], added[3]);
		int group = group("g" + pin, kept, gone);
		jdbc().update("insert into patrol_alarm_card (person_id) values (?)", gone);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", added[0]);
		invoke.edit(persPersonBiz.get(added[0]), map);
		invoke.operaPersonInfo("delRealById", Collections.<String, Object>singletonMap("ids", String.valueOf(gone)));
		invoke.saveImportPerson(Collections.<String, Object>singletonMap("ids", String.valueOf(added[1])));
		map.put("persons", Arrays.asList(persPersonBiz.get(added[2]), persPersonBiz.get(added[3])));
		// added[3]'s pin is listed as an update, so importPersonData adds added[2] and leaves
		// added[3] out.
		map.put("updatePins", Collections.singleton(pin + 3));
		invoke.importPersonData(map);
		assertEquals(Arrays.asList(kept, added[0], added[1], added[2]), jdbc().queryForList(
				"select id from patrol_person where id in (?, ?, ?, ?, ?, ?) order by id", Integer.class, kept, gone, added[0], added[1], added[2],
				added[3]));
		assertEquals(Arrays.asList(kept), jdbc().queryForList("select person_id from patrol_group_person where group_id = ?", Integer.class, group));
		assertEquals(0, (int) jdbc().queryForObject("select count(*) from patrol_alarm_card where person_id = ?", Integer.class, gone));
	}

	@Test
	public void deviceChangesFromTheAccessModuleRefreshAndRefuseDeletingAPatrolDevice() {
		PatrolDeviceInnerInvoke invoke = applicationContext.getBean(PatrolDeviceInnerInvoke.class);
		AccDeviceBiz accDeviceBiz = applicationContext.getBean(AccDeviceBiz.class);
		points(pin, 1);
		// The alias is changed directly in the table, so only the edit hook can carry it into the
		// patrol device.
		jdbc().update("update acc_device set alias = ? where sn = ?", "new " + sn, sn);
		invoke.edit(accDeviceBiz.findUniqueBy("sn", sn), new HashMap<String, Object>());
		assertEquals("new " + sn, patrolDeviceBiz.findUniqueBy("device.sn", sn).getDevice().getAlias());
		try {
			invoke.del(accDeviceBiz.findUniqueBy("sn", sn));
			fail("a patrol device was deleted");
		} catch (ZKBusinessException e) {
			assertEquals("${patrol_device_delDevFail}", e.getMessage());
		}
		// A device without a patrol device is deleted without an exception.
		id("insert into acc_device (sn) values (?)", "other" + sn);
		invoke.del(accDeviceBiz.findUniqueBy("sn", "other" + sn));
	}

	@Test
	public void executePatrolTableCleanDeletesEventsOlderThanTheKeptMonths() {
		jdbc().update("insert into patrol_transaction (pin, create_time) values (?, now() - interval '3 months'), (?, now() - interval '1 month')",
				pin, pin);
		// Keeping 2 months drops the 3-month-old row and keeps the 1-month-old one, which both
		// counts below check.
		applicationContext.getBean(PatrolScheduleDataClean.class).executePatrolTableClean("2");
		assertEquals(1, (int) jdbc().queryForObject("select count(*) from patrol_transaction where pin = ? and create_time > now() - interval '2 months'",
				Integer.class, pin));
		assertEquals(1, (int) jdbc().queryForObject("select count(*) from patrol_transaction where pin = ?", Integer.class, pin));
	}

	@Test
	public void controlCountIsThePointCount() {
		points(pin, 2);
		// Counts every patrol point in the table, including other tests' points, not only the two
		// made here.
		assertEquals((int) jdbc().queryForObject("select count(*) from patrol_point", Integer.class),
				applicationContext.getBean(PatrolModuleAuthCheck.class).controlCount());
	}

	@Test
	public void patrolDataUtilShowsListColumnsAsText() throws Exception {
		PatrolRoute route = personRoute(2, PatrolConstUtil.ORDER, 0, "08:00:00-10:00:00", "22:00:00-06:00:00");
		PatrolPlan plan = route.getPatrolPlan();
		PatrolDataUtil util = new PatrolDataUtil();
		assertEquals(LocalDate.now().minusDays(1) + "~" + LocalDate.now().plusDays(1), util.convertPatrolPlan(plan.getId(), request));
		assertEquals("22:00:00~06:00:00,08:00:00~10:00:00", util.convertPatrolShift(plan.getId(), request));
		// the route's points come in the order the database gives them (its SQL has no order)
		assertEquals(new HashSet<String>(Arrays.asList("P1-" + sn, "P2-" + sn)),
				new HashSet<String>(Arrays.asList(util.convertRoutePointDetail(route.getId(), request).split(","))));
		assertEquals("name-" + pin + " T", util.convertPatrolObject(route.getId(), request));
		// MockHttpServletRequest's locale is English by default; the '1's at indexes 1 and 6 pick
		// Monday and Saturday.
		assertEquals("Mon,Sat", util.convertWeekPlan("0100001", request));
		assertEquals("255", PatrolDataUtil.getCardNo("255", request));
		PropertiesUtil.setProperty("pers.cardHex", "1");
		try {
			// 4294967295 is 2^32 − 1, which is ffffffff in hex.
			assertEquals("ffffffff", PatrolDataUtil.getCardNo("4294967295", request));
		} finally {
			PropertiesUtil.setProperty("pers.cardHex", "0");
		}
	}

	@Test
	public void levelsOfRoutePointsAreGivenAndThoseNoneOfThePersonsRoutesUsesTaken() {
		int person = person(pin, pin);
		int[] levels = new int[4];
		p = points(pin, 3);
		for (int i = 0; i < levels.length; i++) {
			levels[i] = id("insert into acc_level (name) values (?)", "l" + i + pin);
		}
		for (int i = 0; i < p.length; i++) {
			// Points 0, 1 and 2 get levels 0, 1 and 2, and level 3 belongs to no point.
			jdbc().update("update patrol_point set level_id = ? where id = ?", levels[i], p[i]);
		}
		PatrolPlan plan = plan("08:00:00-10:00:00");
		List<PatrolRoute> routes = Arrays.asList(route(plan, PatrolConstUtil.ROUTE_PERSONNEL, person, PatrolConstUtil.ORDER, 0, p[0], p[1]),
				route(plan, PatrolConstUtil.ROUTE_PERSONNEL, person, PatrolConstUtil.ORDER, 0, p[2]));
		PersPerson persPerson = persPersonBiz.get(person);
		// the card (the pin: past 32 bits) goes as hex
		PropertiesUtil.setProperty("pers.cardHex", "1");
		try {
			routeBiz.assignLevel(persPerson, levels[0] + "," + levels[1] + "," + levels[2] + "," + levels[3], "", "");
		} finally {
			PropertiesUtil.setProperty("pers.cardHex", "0");
		}
		String sql = "select level_id from acc_level_person where person_id = ? order by level_id";
		assertEquals(Arrays.asList(levels[0], levels[1], levels[2], levels[3]), jdbc().queryForList(sql, Integer.class, person));
		// Of the levels offered, 0 and 2 are used by points of the person's routes and stay, while
		// 3 is used by none and is removed. Level 1 was not offered and stays, which leaves 0, 1
		// and 2.
		routeBiz.delNoUseAccLevel(Arrays.asList(levels[0], levels[2], levels[3]), routes, persPerson);
		assertEquals(Arrays.asList(levels[0], levels[1], levels[2]), jdbc().queryForList(sql, Integer.class, person));
	}
}
