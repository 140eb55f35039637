/*
 * Tests the alarm card page: opening the edit dialog, giving cards by person or by department,
 * listing and deleting, and refusing persons already used for patrol. State is checked through
 * both the action's answers and direct counts on patrol_alarm_card.
 */
package com.zk.patrol.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PatrolAlarmCardActionTest extends PatrolRouteTestBase {

	/**
	 * Counts alarm card rows per person straight from the table, independent of the action's own
	 * list.
	 */
	private int cards(int personId) {
		return jdbc().queryForObject("select count(*) from patrol_alarm_card where person_id = ?", Integer.class, personId);
	}

	/** The dialog opens, a person is given a card, listed by card number, left out of the dialog, deleted. */
	@Test
	public void addListAndDeleteAlarmCard() throws Exception {
		String pin = pin();
		// The second argument is the person's card number, and it is used again below as the list
		// filter.
		int id = person(pin, "7" + pin);
		assertTrue(call("patrolAlarmCardAction!editPatrolAlarmCard").contains("savePatrolAlarmCard"));
		// The dialog publishes the persons it must hide as a comma-joined list, so it is split
		// before testing membership.
		assertFalse(Arrays.asList(request.getAttribute("filterPersonIds").toString().split(",")).contains("" + id));
		assertTrue(ok(call("patrolAlarmCardAction!savePatrolAlarmCard", "personIds", "" + id)));
		String list = call("patrolAlarmCardAction!getAll", "filter:person.persCardSet.cardNo", "7" + pin);
		assertTrue(list, list.contains("\"total\":1") && list.contains("\"person.pin\":\"" + pin + "\""));
		call("patrolAlarmCardAction!editPatrolAlarmCard");
		// After the save, the same person is now among those the dialog leaves out.
		assertTrue(Arrays.asList(request.getAttribute("filterPersonIds").toString().split(",")).contains("" + id));
		Integer cardId = jdbc().queryForObject("select id from patrol_alarm_card where person_id = ?", Integer.class, id);
		assertTrue(ok(call("patrolAlarmCardAction!delete", "ids", "" + cardId)));
		assertEquals(0, cards(id));
	}

	@Test
	public void departmentGivesCardsOnlyToPersonsWithACard() throws Exception {
		String pin = pin();
		int withCard = person(pin, "7" + pin);
		// A second person with no card, moved next into the first person's department.
		int noCard = person(pin + "0", null);
		Integer dept = jdbc().queryForObject("select dept_id from pers_person where id = ?", Integer.class, withCard);
		jdbc().update("update pers_person set dept_id = ? where id = ?", dept, noCard);
		// Saving by department creates a card only for the department member who has a card
		// number.
		assertTrue(ok(call("patrolAlarmCardAction!savePatrolAlarmCard", "deptIds", "" + dept)));
		assertEquals(1, cards(withCard));
		assertEquals(0, cards(noCard));
	}

	@Test
	public void refusedForPersonsInAGroupOrOnARoute() throws Exception {
		int inGroup = person(pin(), null);
		group("g" + pin(), inGroup);
		int onRoute = person(pin(), null);
		// The person is put on a route through a weekly plan with one 08:00-09:00 shift.
		route(plan((short) 1, null, null, "08:00:00-09:00:00"), (short) 0, onRoute, 1);
		for (int id : new int[] { inGroup, onRoute }) {
			String ret = call("patrolAlarmCardAction!savePatrolAlarmCard", "personIds", "" + id);
			// Each refusal answers ret 500 with a message mentioning the alarm card, and no row is
			// written.
			assertTrue(ret, ret.contains("\"ret\":\"500\"") && ret.contains("alarm card"));
			assertEquals(0, cards(id));
		}
	}
}
