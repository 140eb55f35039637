package com.zk.patrol.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.zk.patrol.PatrolActionTestBase;

/** Jobs 11 to 14: patrol devices chosen from the access devices. */
public class PatrolDeviceActionTest extends PatrolActionTestBase {

	/** A host area with an access device "SN"+pin (alias "A"+pin), one door and readers 1 and 2; returns the device id. */
	static int accDevice(JdbcTemplate jdbc, String pin) {
		jdbc.update("insert into base_area (name) values (?)", "area-" + pin);
		jdbc.update("insert into acc_device (sn, alias, device_name, ip_address, area_id) values (?, ?, 'C3', '10.0.0.1',"
				+ " (select max(id) from base_area))", "SN" + pin, "A" + pin);
		int dev = jdbc.queryForObject("select id from acc_device where sn = ?", Integer.class, "SN" + pin);
		jdbc.update("insert into acc_door (name, dev_id) values (?, ?)", "door-" + pin, dev);
		jdbc.update("insert into acc_reader (name, reader_no, door_id) values (?, 1, (select max(id) from acc_door)),"
				+ " (?, 2, (select max(id) from acc_door))", "in-" + pin, "out-" + pin);
		return dev;
	}

	private String add(String pin, int dev) throws Exception {
		return call("patrolDeviceAction!edit", "addDevPoint", "{\"sn\":\"acc_SN" + pin + "\",\"id\":\"" + dev + "\"}");
	}

	@Test
	public void devPointOffersDevicesByNameWithArea() throws Exception {
		String pin = pin();
		int dev = accDevice(jdbc(), pin);
		String list = call("patrolDeviceAction!getDevPoint", "devName", "a" + pin);
		assertTrue(list, list.contains("[\"A" + pin + "\",{\"id\":\"" + dev + "\",\"sn\":\"acc_SN" + pin + "\"")
				&& list.contains("\"baseAreaName\":\"area-" + pin + "\""));
		// devices the page has already chosen are left out
		assertFalse(call("patrolDeviceAction!getDevPoint", "devName", "a" + pin, "selectValue",
				"{\"sn\":\"acc_SN" + pin + "\",\"id\":\"" + dev + "\"}").contains("SN" + pin));
	}

	@Test
	public void addedDeviceIsListedAndNoLongerOffered() throws Exception {
		String pin = pin();
		assertTrue(add(pin, accDevice(jdbc(), pin)).contains("\"ret\":\"200\""));
		String list = call("patrolDeviceAction!getAll", "filter:device.sn", "SN" + pin);
		assertTrue(list, list.contains("\"total\":1") && list.contains("\"module\":\"acc\"") && list.contains("\"device.alias\":\"A" + pin + "\""));
		assertTrue(call("patrolDeviceAction!getDevPoint", "devName", "a" + pin).contains("\"unSelected\":[]"));
	}

	@Test
	public void addingUnreadableDevicesAnswers400() throws Exception {
		assertTrue(call("patrolDeviceAction!edit", "addDevPoint", "not json").contains("\"ret\":\"400\""));
	}

	@Test
	public void deleteRefusedWhileAPointUsesTheDevice() throws Exception {
		String pin = pin();
		add(pin, accDevice(jdbc(), pin));
		String id = "" + jdbc().queryForObject("select p.id from patrol_device p join acc_device d on d.id = p.dev_id where d.sn = ?",
				Integer.class, "SN" + pin);
		call("patrolPointAction!edit", "entity.name", "p" + pin, "entity.patrolDevice.id", id, "entity.patrolTag", "1");
		assertTrue(call("patrolDeviceAction!delete", "ids", id).contains("\"ret\":\"400\",\"msg\":\"The patrol device is used"));
		jdbc().update("delete from patrol_point where name = ?", "p" + pin);
		assertTrue(call("patrolDeviceAction!delete", "ids", id).contains("\"ret\":\"200\""));
		assertTrue(call("patrolDeviceAction!getAll", "filter:device.sn", "SN" + pin).contains("\"total\":0"));
	}
}
