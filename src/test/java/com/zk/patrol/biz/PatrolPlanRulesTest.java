/*
 * Checks the patrol plan rules behind saving a route and listing plans, calling the plan business
 * bean straight from the Spring context. Each test builds plans through the base class's plan and
 * kind helpers, then hands route pairs that point at those plan ids to isExistIntersect and
 * compares the returned code. Shifts are tried within one day, across midnight, widened by
 * deviation minutes, and across every pairing of plan kinds. The last two tests call the expiry
 * checks directly with a fixed noon as the current time, so results depend only on today's date.
 */
package com.zk.patrol.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.sql.Time;
import java.time.LocalDate;
import java.util.Collections;

import org.junit.Test;

import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.web.PatrolPlanTestBase;

/** The rules under the route save and the plan list: shift overlap with deviation, cross-day shifts, plan kinds, expiry. */
public class PatrolPlanRulesTest extends PatrolPlanTestBase {

	/**
	 * A month plan kind with all twelve months set and day mode 1 over days 1 to 31. It is added
	 * to the base class kinds so that every pairing test also covers a day-range month plan.
	 */
	private static final String[] MONTH_DAYS = { "patrolPlan.cycleType", "2", "patrolPlan.monthPlan", "111111111111", "patrolPlan.monthMode", "1",
			"patrolPlan.monthStartDate", "1", "patrolPlan.monthEndDate", "31" };

	/**
	 * Looked up on each call from the test's application context rather than held in a field.
	 */
	private IPatrolPlanBiz biz() {
		return applicationContext.getBean(IPatrolPlanBiz.class);
	}

	/**
	 * Only the plan id is set on the plan, so the check must load shifts and calendar by id.
	 * Deviation and person type are narrowed to short to fit the entity setters.
	 */
	private static PatrolRoute route(int planId, int deviation, int personType) {
		PatrolRoute r = new PatrolRoute();
		PatrolPlan p = new PatrolPlan();
		p.setId(planId);
		r.setPatrolPlan(p);
		r.setDeviationTime((short) deviation);
		r.setPersonType((short) personType);
		return r;
	}

	/** The code of the save check for a new route on newPlan against an existing route on oldPlan. */
	private String check(int oldPlan, int oldDev, int newPlan, int newDev) {
		// The old route is wrapped as a one-element list of existing routes, and its person type
		// is fixed at 0 to match the new route.
		return biz().isExistIntersect(Collections.singletonList(route(oldPlan, oldDev, 0)), route(newPlan, newDev, 0));
	}

	@Test
	public void conflictCodesInEveryPairingOfPlanKinds() throws Exception {
		String[][] kinds = { DATE, WEEK, MONTH, MONTH_DAYS };
		int[][] plans = new int[kinds.length][];
		for (int k = 0; k < kinds.length; k++) {
			// Six shift sets per kind, indexed 0 to 5: two that overlap (0 and 1), one apart from
			// 0 (2), a shift over midnight (3), one inside its spill-over (4), and one that starts
			// after the spill-over ends (5).
			plans[k] = new int[] { plan(kinds[k], "08:00-09:00"), plan(kinds[k], "08:30-10:00"), plan(kinds[k], "15:00-16:00"),
					plan(kinds[k], "23:00-01:00"), plan(kinds[k], "00:30-02:00"), plan(kinds[k], "02:00-03:00") };
		}
		// Sixteen pairings of old and new kind. The pair label, such as "1->3", names the failing
		// pairing in the assertion message.
		for (int o = 0; o < kinds.length; o++) {
			for (int n = 0; n < kinds.length; n++) {
				String pair = o + "->" + n;
				assertEquals(pair, "00", check(plans[o][0], 0, plans[n][1], 0));
				assertEquals(pair, "22", check(plans[o][0], 0, plans[n][2], 0));
				// 23:00-01:00 runs past midnight to 01:00, which covers the next day's 00:30
				// start, so the two shifts overlap.
				assertEquals(pair, "00", check(plans[o][3], 0, plans[n][4], 0));
				// The spill-over ends at 01:00, before 02:00, so no overlap is found.
				assertEquals(pair, "22", check(plans[o][3], 0, plans[n][5], 0));
				assertEquals(pair, "00", check(plans[o][4], 0, plans[n][3], 0));
			}
		}
		int plan = plans[0][0];
		// A new route on the very same plan and person type gives its own code rather than an
		// overlap code.
		assertEquals("30", check(plan, 0, plan, 0));
		// Same plan but person type 1 against 0 gives yet another code.
		assertEquals("31", biz().isExistIntersect(Collections.singletonList(route(plan, 0, 0)), route(plan, 0, 1)));
	}

	@Test
	public void deviationOfEitherRouteWidensItsShifts() throws Exception {
		int old = plan(WEEK, "08:00-09:00"), near = plan(WEEK, "09:20-10:00");
		// 09:00 to 09:20 leaves a 20-minute gap, so with no deviation the shifts do not meet.
		assertEquals("22", check(old, 0, near, 0));
		// A 30-minute deviation on either side closes the 20-minute gap, whichever route carries
		// it.
		assertEquals("00", check(old, 30, near, 0));
		assertEquals("00", check(old, 0, near, 30));
		int cross = plan(WEEK, "22:00-02:00,08:00-09:00");
		// The multi-shift plan meets 09:20 through its 08:00-09:00 shift, not through its night
		// shift.
		assertEquals("00", check(cross, 0, near, 30));
		assertEquals("22", check(cross, 0, plan(WEEK, "12:00-13:00"), 0));
		// The cross-day shift ends at 02:00. With 30 minutes of deviation on the new route it
		// reaches 02:30, past the 02:20 start.
		assertEquals("00", check(plan(WEEK, "02:20-03:00"), 0, cross, 30));
	}

	@Test
	public void weekAndMonthPlansMeetOnTheMonthDaysAndWeekdays() throws Exception {
		// getDayOfWeek gives 1 for Monday through 7 for Sunday. Taking it modulo 7 makes Sunday
		// index 0 and Saturday index 6 of the week mask.
		int today = LocalDate.now().getDayOfMonth(), weekday = LocalDate.now().getDayOfWeek().getValue() % 7;
		// Every month, but only today's day of the month, so a weekly plan meets it only when it
		// runs on today's weekday.
		String[] shortMonth = kind("2", "patrolPlan.monthPlan", "111111111111", "patrolPlan.monthMode", "1",
				"patrolPlan.monthStartDate", String.valueOf(today), "patrolPlan.monthEndDate", String.valueOf(today));
		char[] days = "0000000".toCharArray();
		days[weekday] = '1';
		int month = plan(shortMonth, "08:00-09:00"), onToday = plan(kind("1", "patrolPlan.weekPlan", new String(days)), "08:00-09:00");
		days[weekday] = '0';
		// Three days later is never today's weekday, because 3 is not a multiple of 7.
		days[(weekday + 3) % 7] = '1';
		int offToday = plan(kind("1", "patrolPlan.weekPlan", new String(days)), "08:00-09:00");
		assertEquals("00", check(month, 0, onToday, 0));
		assertEquals("00", check(onToday, 0, month, 0));
		assertEquals("22", check(month, 0, offToday, 0));
		assertEquals("22", check(offToday, 0, month, 0));
	}

	@Test
	public void crossDayShiftsReachIntoTheNextWeekdayAndMonth() throws Exception {
		// Index 6 is Saturday and index 0 is Sunday, so the Saturday shift's spill past midnight
		// falls on Sunday at 00:30.
		int sat = plan(kind("1", "patrolPlan.weekPlan", "0000001"), "23:00-01:00"), sun = plan(kind("1", "patrolPlan.weekPlan", "1000000"), "00:30-02:00");
		assertEquals("00", check(sun, 0, sat, 0));
		assertEquals("00", check(sat, 0, sun, 0));
		String[] april = kind("2", "patrolPlan.monthPlan", "000100000000", "patrolPlan.monthMode", "1", "patrolPlan.monthStartDate", "1", "patrolPlan.monthEndDate", "30");
		String[] dec = kind("2", "patrolPlan.monthPlan", "000000000001", "patrolPlan.monthMode", "1", "patrolPlan.monthStartDate", "1", "patrolPlan.monthEndDate", "31");
		int aprilEnd = plan(april, "23:00-01:00"), decEnd = plan(dec, "23:00-01:00");
		// Month index 4, days 1 to 5. The April 30 shift ending at 01:00 spills into May 1 and
		// meets it.
		int mayFirst = plan(kind("2", "patrolPlan.monthPlan", "000010000000", "patrolPlan.monthMode", "1", "patrolPlan.monthStartDate", "1", "patrolPlan.monthEndDate", "5"), "00:30-02:00");
		int maySecond = plan(kind("2", "patrolPlan.monthPlan", "000010000000", "patrolPlan.monthMode", "1", "patrolPlan.monthStartDate", "2", "patrolPlan.monthEndDate", "5"), "00:30-02:00");
		int janFirst = plan(kind("2", "patrolPlan.monthPlan", "100000000000", "patrolPlan.monthMode", "0"), "00:30-02:00");
		assertEquals("00", check(mayFirst, 0, aprilEnd, 0));
		assertEquals("00", check(aprilEnd, 0, mayFirst, 0));
		// Starting on May 2 misses the one-day spill from April 30.
		assertEquals("22", check(maySecond, 0, aprilEnd, 0));
		// Month mode 0 takes the whole of January, so the December 31 spill reaches across the
		// year into January 1.
		assertEquals("00", check(janFirst, 0, decEnd, 0));
		assertEquals("00", check(decEnd, 0, janFirst, 0));
	}

	@Test
	public void datePlanMeetsMonthPlanOnCommonDays() throws Exception {
		int date = plan(kind("0", "patrolPlan.startDate", "2030-06-10", "patrolPlan.endDate", "2030-06-20"), "08:00-09:00");
		String[] june = { "patrolPlan.monthPlan", "000001000000", "patrolPlan.monthMode", "1", "patrolPlan.monthStartDate" };
		// June 12 lies inside the date range from June 10 to June 20. June 21 to 25 lies after it.
		int inside = plan(kind("2", june[0], june[1], june[2], june[3], june[4], "12", "patrolPlan.monthEndDate", "12"), "08:00-09:00");
		int after = plan(kind("2", june[0], june[1], june[2], june[3], june[4], "21", "patrolPlan.monthEndDate", "25"), "08:00-09:00");
		assertEquals("00", check(date, 0, inside, 0));
		assertEquals("00", check(inside, 0, date, 0));
		assertEquals("22", check(date, 0, after, 0));
		assertEquals("22", check(after, 0, date, 0));
		// a date plan over two months meets a month plan in its second month
		int juneToJuly = plan(kind("0", "patrolPlan.startDate", "2030-06-25", "patrolPlan.endDate", "2030-07-05"), "08:00-09:00");
		int july = plan(kind("2", "patrolPlan.monthPlan", "000000100000", june[2], june[3], june[4], "1", "patrolPlan.monthEndDate", "3"), "08:00-09:00");
		assertEquals("00", check(juneToJuly, 0, july, 0));
		assertEquals("00", check(july, 0, juneToJuly, 0));
	}

	@Test
	public void datePlanExpiresAfterItsLastShiftEnds() {
		Date today = Date.valueOf(LocalDate.now()), yesterday = Date.valueOf(LocalDate.now().minusDays(1));
		Time noon = Time.valueOf("12:00:00"), end = Time.valueOf("10:00:00");
		// A plan that ended yesterday at 10:00, with no cross-day shift, is expired at today's
		// noon.
		assertTrue(biz().planIsExpireByDate(yesterday, end, false, today, noon));
		assertFalse(biz().planIsExpireByDate(today, Time.valueOf("13:00:00"), false, today, noon));
		assertTrue(biz().planIsExpireByDate(today, end, false, today, noon));
		// With the third argument true, a shift ending yesterday runs on into today until its end
		// time: 13:00 has not yet passed at noon, while 10:00 has.
		assertFalse(biz().planIsExpireByDate(yesterday, Time.valueOf("13:00:00"), true, today, noon));
		assertTrue(biz().planIsExpireByDate(yesterday, end, true, today, noon));
	}

	@Test
	public void monthPlanExpiresAfterItsLastMonthOrDay() {
		LocalDate now = LocalDate.now();
		// The month is made 0-based to index the twelve-character mask, as monthPlan expects.
		int month = now.getMonthValue() - 1, today = now.getDayOfMonth();
		Time noon = Time.valueOf("12:00:00"), end = Time.valueOf("10:00:00"), late = Time.valueOf("13:00:00");
		// The current month taken whole has not ended, whatever time today's shift ends.
		assertFalse(biz().planIsExpireByMonth(monthPlan(month, null), end, false, noon));
		assertFalse(biz().planIsExpireByMonth(monthPlan(month, today), late, false, noon));
		assertTrue(biz().planIsExpireByMonth(monthPlan(month, today), end, false, noon));
		if (month > 0) {
			assertTrue(biz().planIsExpireByMonth(monthPlan(month - 1, null), end, false, noon));
			// A whole-month plan for last month spills only into the 1st of this month, so it
			// counts as live only when today is the 1st.
			assertEquals(today != 1, biz().planIsExpireByMonth(monthPlan(month - 1, null), late, true, noon));
		}
		if (today > 2) {
			// Days 1 to today-2 spill at most into yesterday, so the plan has expired even with a
			// cross-day shift.
			assertTrue(biz().planIsExpireByMonth(monthPlan(month, today - 2), late, true, noon));
		}
	}

	/** A plan of one month (0 = January), the whole month when lastDay is null, else days 1 to lastDay. */
	private static PatrolPlan monthPlan(int month, Integer lastDay) {
		// Only months, month mode and day range are set, which is all the month expiry check reads
		// here.
		PatrolPlan p = new PatrolPlan();
		char[] months = "000000000000".toCharArray();
		months[month] = '1';
		p.setMonthPlan(new String(months));
		p.setMonthMode(lastDay == null ? (short) 0 : (short) 1);
		if (lastDay != null) {
			p.setMonthStartDate((short) 1);
			p.setMonthEndDate(lastDay.shortValue());
		}
		return p;
	}
}
