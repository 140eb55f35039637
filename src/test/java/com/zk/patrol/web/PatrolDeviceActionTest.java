/*
 * Tests picking patrol devices from access devices through the device action: the device offer
 * list, adding, listing, and deleting. Each test makes its own access device keyed by a fresh pin,
 * so serial numbers and aliases do not clash between tests.
 */
package com.zk.patrol.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zk.patrol.PatrolActionTestBase;

/** Patrol devices chosen from the access devices. */
public class PatrolDeviceActionTest extends PatrolActionTestBase {

	/**
	 * The posted JSON carries a module-prefixed serial ("acc_SN" plus pin) and the access device
	 * id, the shape the offer list returns.
	 */
	private String add(String pin, int dev) throws Exception {
		return call("patrolDeviceAction!edit", "addDevPoint", "{\"sn\":\"acc_SN" + pin + "\",\"id\":\"" + dev + "\"}");
	}

	@Test
	public void devPointOffersDevicesByNameWithArea() throws Exception {
		String pin = pin();
		int dev = accDevice(pin);
		// Searching for lowercase "a" plus the pin finds the alias "A" plus pin, so the test
		// expects a case-insensitive name match.
		String list = call("patrolDeviceAction!getDevPoint", "devName", "a" + pin);
		// Each offered entry pairs the alias with an object holding the device id and serial, and
		// carries its area name.
		assertTrue(list, list.contains("[\"A" + pin + "\",{\"id\":\"" + dev + "\",\"sn\":\"acc_SN" + pin + "\"")
				&& list.contains("\"baseAreaName\":\"area-" + pin + "\""));
		// devices the page has already chosen are left out
		assertFalse(call("patrolDeviceAction!getDevPoint", "devName", "a" + pin, "selectValue",
				"{\"sn\":\"acc_SN" + pin + "\",\"id\":\"" + dev + "\"}").contains("SN" + pin));
	}

	@Test
	public void addedDeviceIsListedAndNoLongerOffered() throws Exception {
		String pin = pin();
		assertTrue(ok(add(pin, accDevice(pin))));
		String list = call("patrolDeviceAction!getAll", "filter:device.sn", "SN" + pin);
		assertTrue(list, list.contains("\"total\":1") && list.contains("\"module\":\"acc\"") && list.contains("\"device.alias\":\"A" + pin + "\""));
		// Once added, the device drops out of the offer list, which comes back empty.
		assertTrue(call("patrolDeviceAction!getDevPoint", "devName", "a" + pin).contains("\"unSelected\":[]"));
		// a device of another module is saved with no access device and the offer still answers
		assertTrue(ok(call("patrolDeviceAction!edit", "addDevPoint", "{\"sn\":\"att_SN" + pin + "\",\"id\":\"1\"}")));
		try {
			assertTrue(call("patrolDeviceAction!getDevPoint", "devName", "a" + pin).contains("\"unSelected\":[]"));
		} finally {
			jdbc().update("delete from patrol_device where module = 'att'");
		}
	}

	@Test
	public void addingUnreadableDevicesAnswers400() throws Exception {
		// Unparseable addDevPoint text is answered with ret 400 rather than an exception.
		assertTrue(call("patrolDeviceAction!edit", "addDevPoint", "not json").contains("\"ret\":\"400\""));
	}

	@Test
	public void deleteRefusedWhileAPointUsesTheDevice() throws Exception {
		String pin = pin();
		add(pin, accDevice(pin));
		// The patrol device id is found by the serial without prefix, through its link to the
		// access device.
		String id = "" + jdbc().queryForObject("select p.id from patrol_device p join acc_device d on d.id = p.dev_id where d.sn = ?",
				Integer.class, "SN" + pin);
		call("patrolPointAction!edit", "entity.name", "p" + pin, "entity.patrolDevice.id", id, "entity.patrolTag", "1");
		// Deletion is refused with ret 400 while a patrol point refers to the device, and succeeds
		// once that point row is removed.
		assertTrue(call("patrolDeviceAction!delete", "ids", id).contains("\"ret\":\"400\",\"msg\":\"The patrol device is used"));
		jdbc().update("delete from patrol_point where name = ?", "p" + pin);
		assertTrue(ok(call("patrolDeviceAction!delete", "ids", id)));
		assertTrue(call("patrolDeviceAction!getAll", "filter:device.sn", "SN" + pin).contains("\"total\":0"));
	}
}
