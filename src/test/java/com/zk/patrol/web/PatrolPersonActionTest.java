/*
 * Drives the patrol person list action through its request parameters and checks each filter
 * against rows changed directly with JDBC. Every test filters on a fresh pin or on given ids, so
 * only its own rows can be counted. The cases covered are person status and type, leaving out or
 * finding persons by id, filtering on a valid card number, and limiting a user's view to that
 * user's departments.
 */
package com.zk.patrol.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

import com.zk.auth.entity.AuthUser;
import com.zk.pers.entity.PersDepartmentBase;
import com.zk.patrol.PatrolActionTestBase;

/** The patrol person list and the rules it rests on. */
public class PatrolPersonActionTest extends PatrolActionTestBase {

	@Test
	public void listsActivePersonsOfTypeZero() throws Exception {
		String pin = pin();
		person(pin, null);
		// Filtering on the unique pin narrows the list to this one person, so the total is 1 only
		// while the person qualifies.
		assertTrue(call("patrolPersonAction!getAll", "filter:person.pin", pin).contains("\"total\":1"));
		jdbc().update("update pers_person set status = 1 where pin = ?", pin);
		// Status 1 is enough to drop the person from the list.
		assertTrue(call("patrolPersonAction!getAll", "filter:person.pin", pin).contains("\"total\":0"));
		jdbc().update("update pers_person set status = 0, person_type = 1 where pin = ?", pin);
		// With status back at 0, person type 1 drops the person as well.
		assertTrue(call("patrolPersonAction!getAll", "filter:person.pin", pin).contains("\"total\":0"));
	}

	@Test
	public void leavesOutAndFindsPersonsById() throws Exception {
		String pin = pin();
		int id = person(pin, null);
		// The id list still leaves the person out when it also holds the non-numeric entry x, and
		// an empty list on the next line leaves out no one.
		assertTrue(call("patrolPersonAction!getAll", "filter:person.pin", pin, "filterPersonIds", id + ",x").contains("\"total\":0"));
		assertTrue(call("patrolPersonAction!getAll", "filter:person.pin", pin, "filterPersonIds", "").contains("\"total\":1"));
		String found = call("patrolPersonAction!getAll", "findPersonIds", "" + id);
		assertTrue(found, found.contains("\"total\":1") && found.contains("\"person.pin\":\"" + pin + "\""));
	}

	@Test
	public void filtersByValidCardNumber() throws Exception {
		String withCard = pin();
		String noCard = pin();
		String ids = person(withCard, "C" + withCard) + "," + person(noCard, null);
		String byCard = call("patrolPersonAction!getAll", "filter:person.persCardSet.cardNo", "C" + withCard);
		assertTrue(byCard, byCard.contains("\"total\":1") && byCard.contains(withCard));
		// With card state 2 the card no longer matches the card number filter, so no one is found.
		jdbc().update("update pers_card set card_state = 2 where card_no = ?", "C" + withCard);
		assertTrue(call("patrolPersonAction!getAll", "filter:person.persCardSet.cardNo", "C" + withCard).contains("\"total\":0"));
		// noValidCard keeps persons without a card (and now the one whose card is no longer valid)
		String noValid = call("patrolPersonAction!getAll", "filterPersonIds", "noValidCard", "findPersonIds", ids);
		assertTrue(noValid, noValid.contains("\"total\":2") && noValid.contains(noCard) && noValid.contains(withCard));
	}

	@Test
	public void nonSuperuserSeesOwnDepartmentsOnly() throws Exception {
		String pin = pin();
		int id = person(pin, null);
		AuthUser user = new AuthUser("op" + pin, false);
		// Before the person's department is in the user's department set, filterDept hides the
		// person.
		String none = callAs(user, "patrolPersonAction!getAll", "filterDept", "true", "findPersonIds", "" + id);
		assertTrue(none, none.contains("\"total\":0"));
		int dept = jdbc().queryForObject("select dept_id from pers_person where id = ?", Integer.class, id);
		// The department entity is loaded through a Hibernate session of its own, opened and
		// closed here, so it can be put in the user's department set.
		Session session = applicationContext.getBean(SessionFactory.class).openSession();
		user.getDeptSet().add(session.get(PersDepartmentBase.class, dept));
		session.close();
		assertTrue(callAs(user, "patrolPersonAction!getAll", "filterDept", "true", "findPersonIds", "" + id).contains("\"total\":1"));
		// Without filterDept the department rule is not applied, so the person is listed.
		assertFalse(callAs(user, "patrolPersonAction!getAll", "findPersonIds", "" + id).contains("\"total\":0"));
	}
}
