package com.zk.patrol.web;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zk.patrol.PatrolActionTestBase;

public class PatrolGroupActionTest extends PatrolActionTestBase {

	@Test
	public void editThenListGroup() throws Exception {
		String name = "g" + pin();
		assertTrue(call("patrolGroupAction!edit", "entity.name", name, "entity.patrolMode", "0").contains("\"ret\":\"200\""));
		String list = call("patrolGroupAction!getAll", "entity.name", name);
		assertTrue(list, list.contains("\"total\":1") && list.contains(name));
	}
}
