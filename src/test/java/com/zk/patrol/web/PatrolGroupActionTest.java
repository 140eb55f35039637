/*
 * Tests patrol groups through the group action: saving and renaming, listing with person filters,
 * adding persons, checking repeated names, and refusing groups that are empty or used by a route.
 * Groups get pin-based names so each test can find its own rows by name with plain JDBC. Routes
 * are inserted by SQL only to mark a group as used.
 */
package com.zk.patrol.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.zk.patrol.PatrolActionTestBase;

/** Patrol groups and their persons. */
public class PatrolGroupActionTest extends PatrolActionTestBase {

	/** A group saved as the edit page posts it; returns its id. */
	private int edit(String name) throws Exception {
		// Names are unique per test, so looking up by name returns exactly one id.
		call("patrolGroupAction!edit", "entity.name", name, "entity.remark", "r", "entity.patrolMode", "0");
		return jdbc().queryForObject("select id from patrol_group where name = ?", Integer.class, name);
	}

	/**
	 * A minimal route row with person type 1 that points at the group, which is enough for the
	 * used-group check.
	 */
	private void routeOf(int groupId) {
		jdbc().update("insert into patrol_route (name, person_type, patrol_person_group_id, status) values (?, 1, ?, 0)",
				"route-" + pin(), groupId);
	}

	@Test
	public void editListAndDeleteGroup() throws Exception {
		String name = "g" + pin();
		int id = edit(name);
		// The test expects the saving operator, admin, to be recorded on the group.
		assertEquals("admin", jdbc().queryForObject("select create_operator from patrol_group where id = ?", String.class, id));
		String list = call("patrolGroupAction!getAll", "entity.name", name);
		assertTrue(list, list.contains("\"total\":1") && list.contains("\"remark\":\"r\""));
		// A group id given in filterPersonIds hides that group from the list.
		assertTrue(call("patrolGroupAction!getAll", "entity.name", name, "filterPersonIds", "" + id).contains("\"total\":0"));
		// the empty value the route chooser hands on leaves nothing out
		assertTrue(call("patrolGroupAction!getAll", "entity.name", name, "filterPersonIds", "").contains("\"total\":1"));
		// Passing entity.id updates the existing group instead of adding a new one.
		call("patrolGroupAction!edit", "entity.id", "" + id, "entity.name", name + "x", "entity.patrolMode", "1");
		assertTrue(call("patrolGroupAction!getAll", "findPersonIds", "" + id).contains(name + "x"));
		assertTrue(ok(call("patrolGroupAction!delete", "ids", "" + id)));
		assertTrue(call("patrolGroupAction!getAll", "entity.name", name).contains("\"total\":0"));
	}

	@Test
	public void addPersonsByIdsAndByDepartment() throws Exception {
		int id = edit("g" + pin());
		int first = person(pin(), null);
		int second = person(pin(), null);
		int dept = jdbc().queryForObject("select dept_id from pers_person where id = ?", Integer.class, second);
		call("patrolGroupAction!addPerson", "groupId", "" + id, "personIds", "" + first);
		call("patrolGroupAction!addPerson", "groupId", "" + id, "deptIds", "" + dept);
		// One person is added by id and the other by department, and the test expects exactly two
		// membership rows.
		assertEquals(2, (int) jdbc().queryForObject("select count(*) from patrol_group_person where group_id = ?", Integer.class, id));
		String page = call("patrolGroupAction!getPersonByGroup", "id", "" + id);
		// The two ids may come in either order, joined by a URL-encoded comma, so both orders are
		// accepted.
		assertTrue(page, page.contains("filterPersonIds=" + first + "%2C" + second) || page.contains("filterPersonIds=" + second + "%2C" + first));
		assertTrue(page.contains("name=\"groupId\" value=\"" + id + "\""));
	}

	@Test
	public void groupNameIsCheckedForRepeats() throws Exception {
		String name = "g" + pin();
		edit(name);
		assertEquals("true", call("patrolGroupAction!isGroupNameRepeat", "entity.name", name));
		assertEquals("false", call("patrolGroupAction!isGroupNameRepeat", "entity.name", name + "-free"));
	}

	@Test
	public void emptyGroupIsRefusedToRoutes() throws Exception {
		String name = "g" + pin();
		int id = edit(name);
		String refused = call("patrolGroupAction!getGroupNameById", "groupId", "" + id);
		// A group with no persons is refused with ret 500. The message must name the group and
		// contain no unfilled placeholder.
		assertTrue(refused, refused.contains("\"ret\":\"500\"") && refused.contains(name) && !refused.contains("${"));
		call("patrolGroupAction!addPerson", "groupId", "" + id, "personIds", "" + person(pin(), null));
		assertTrue(call("patrolGroupAction!getGroupNameById", "groupId", "" + id).contains("\"data\":\"" + name + "\""));
	}

	@Test
	public void personsLeaveAGroupUnlessARouteUsesIt() throws Exception {
		int id = edit("g" + pin());
		int kept = person(pin(), null), left = person(pin(), null);
		call("patrolGroupAction!addPerson", "groupId", "" + id, "personIds", kept + "," + left);
		assertEquals("false", call("patrolGroupAction!isPatrolGroupUsed", "id", "" + id));
		// Removing a person succeeds while no route uses the group.
		assertTrue(ok(call("patrolPersonAction!deleteFromGroup", "groupId", "" + id, "personIds", "" + left)));
		routeOf(id);
		assertEquals("true", call("patrolGroupAction!isPatrolGroupUsed", "id", "" + id));
		String refused = call("patrolPersonAction!deleteFromGroup", "groupId", "" + id, "personIds", "" + kept);
		assertTrue(refused, refused.contains("\"ret\":\"500\"") && !refused.contains("${"));
		// Once a route uses the group, removal is refused and only the kept person stays in the
		// group.
		assertEquals(Arrays.asList(kept), jdbc().queryForList("select person_id from patrol_group_person where group_id = ?", Integer.class, id));
	}
}
