/*
 * Tests the patrol point actions: opening the edit page, filling the module, device and reader
 * drop-downs, saving, deleting, the licence count check and the point chooser. Each test builds
 * its own data: device() turns a new access device into a patrol device, and point() puts a point
 * on reader 1 of it. routeUses() links a point to a route with plain SQL, which is what makes edit
 * and delete refuse. Every name carries a fresh pin so that rows from other tests do not match.
 */
package com.zk.patrol.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zk.patrol.PatrolActionTestBase;

/** Patrol points on the readers of patrol devices. */
public class PatrolPointActionTest extends PatrolActionTestBase {

	/** A patrol device on a new access device "SN"+pin (readers 1 and 2); returns its id. */
	private String device(String pin) throws Exception {
		// The patrol device is added through the action from a small JSON holding the access
		// device's serial and id, and its own id is then read back by dev_id.
		int dev = accDevice(pin);
		call("patrolDeviceAction!edit", "addDevPoint", "{\"sn\":\"acc_SN" + pin + "\",\"id\":\"" + dev + "\"}");
		return "" + jdbc().queryForObject("select id from patrol_device where dev_id = ?", Integer.class, dev);
	}

	/** A point named name on reader 1 of the patrol device; returns its id. */
	private String point(String device, String name) throws Exception {
		// patrolTag is the reader number, 1 here, and patrolTagName its label; the point is found
		// again by its unique name.
		call("patrolPointAction!edit", "entity.name", name, "entity.patrolDevice.id", device, "entity.patrolTag", "1",
				"entity.patrolTagName", "in");
		return "" + jdbc().queryForObject("select id from patrol_point where name = ?", Integer.class, name);
	}

	/**
	 * The route row gets only a name; the link row takes the highest route id, which is the row
	 * just inserted as long as no other insert runs in between.
	 */
	private void routeUses(String point) {
		jdbc().update("insert into patrol_route (name) values (?)", "r" + pin());
		jdbc().update("insert into patrol_route_point (route_id, point_id) values ((select max(id) from patrol_route), ?)",
				Integer.valueOf(point));
	}

	@Test
	public void getByIdOpensTheEditPage() throws Exception {
		String device = device(pin());
		String name = "p" + pin();
		String id = point(device, name);
		String page = call("patrolPointAction!getById", "id", id);
		assertTrue(page, page.contains("name=\"entity.id\" value=\"" + id + "\"") && page.contains("value=\"" + name + "\"")
				&& page.contains("name=\"entity.patrolDevice.id\" value=\"" + device + "\""));
		// without an id: the empty form for a new point
		assertTrue(call("patrolPointAction!getById").contains("name=\"entity.name\" value=\"\""));
	}

	@Test
	public void initDevModuleOffersTheAccessModule() throws Exception {
		// The answer is a JSON array of one HTML option string, with the slash of the closing tag
		// escaped as \/.
		assertEquals("[\"<option value='acc' >Access Control<\\/option>\"]", call("patrolPointAction!initDevModule"));
		// The module given in upper case still selects the lower-case acc option.
		assertTrue(call("patrolPointAction!initDevModule", "editModule", "ACC").contains("'acc' selected='selected'"));
	}

	@Test
	public void devicesOfModuleAndArea() throws Exception {
		String pin = pin();
		String device = device(pin);
		String area = "" + jdbc().queryForObject("select max(id) from base_area", Integer.class);
		// For the highest area id the list holds a blank first option and then this device,
		// labelled A plus the pin.
		assertEquals("[\"<option value=''>---------<\\/option><option value='" + device + "'>A" + pin + "<\\/option>\"]",
				call("patrolPointAction!getDevicesByModuleAndArea", "module", "acc", "areaId", area));
		assertTrue(call("patrolPointAction!getDevicesByModuleAndArea", "module", "acc", "areaId", area, "editDeviceId", device)
				.contains("'" + device + "' selected='selected'"));
	}

	@Test
	public void readersOfDeviceLeaveOutThoseOfOtherPoints() throws Exception {
		String pin = pin();
		String device = device(pin);
		// A new device offers its reader 1, named in- plus the pin.
		assertTrue(call("patrolPointAction!getReadersByDevice", "devId", device).contains("in-" + pin));
		String id = point(device, "p" + pin);
		String free = call("patrolPointAction!getReadersByDevice", "devId", device);
		// Once reader 1 carries a point, only reader 2 is offered; each reader's JSON is itself
		// escaped inside the answer, hence the backslashes before the quotes.
		assertTrue(free, !free.contains("in-" + pin) && free.contains("{\\\"readerNo\\\":2,\\\"name\\\":\\\"out-" + pin));
		// editing the point offers its own reader again, selected
		assertTrue(call("patrolPointAction!getReadersByDevice", "devId", device, "pointId", id)
				.contains("selected='selected'>in-" + pin));
		// With no device id the answer is an empty array.
		assertEquals("[]", call("patrolPointAction!getReadersByDevice"));
	}

	@Test
	public void readerOptionsOfDevice() throws Exception {
		String pin = pin();
		// editLevelId 2 marks the second reader's option selected, while reader 1 is still offered
		// without the mark.
		String levels = call("patrolPointAction!getLevelsByReader", "devId", device(pin), "editLevelId", "2");
		assertTrue(levels, levels.contains("<option value='1'>in-" + pin) && levels.contains("<option value='2' selected='selected'>out-" + pin));
	}

	@Test
	public void editSavesAndIsRefusedWhileARouteUsesThePoint() throws Exception {
		String device = device(pin());
		String name = "p" + pin();
		String id = point(device, name);
		// The first edit, made before any route uses the point, changes the name and the reader
		// number, as the patrol_tag check below shows.
		assertTrue(ok(call("patrolPointAction!edit", "entity.id", id, "entity.name", name + "x", "entity.patrolDevice.id", device,
				"entity.patrolTag", "2")));
		assertEquals("2", jdbc().queryForObject("select patrol_tag from patrol_point where id = ?", String.class, Integer.valueOf(id)));
		routeUses(id);
		assertTrue(call("patrolPointAction!edit", "entity.id", id, "entity.name", name, "entity.patrolDevice.id", device)
				.contains("\"ret\":\"500\",\"msg\":\"The patrol point is used by a patrol route and cannot be edited.\""));
		// After the refusal the name still ends in the x of the first edit, so nothing of the
		// refused edit was saved.
		assertEquals(name + "x", jdbc().queryForObject("select name from patrol_point where id = ?", String.class, Integer.valueOf(id)));
	}

	@Test
	public void deleteIsRefusedWhileARouteUsesAPoint() throws Exception {
		String device = device(pin());
		String used = point(device, "p" + pin());
		String free = point(device, "p" + pin());
		routeUses(used);
		assertTrue(call("patrolPointAction!delete", "ids", used + "," + free).contains("cannot be deleted"));
		assertTrue(ok(call("patrolPointAction!delete", "ids", free)));
		// One of the two points is left after both calls, and the check on the next call's answer
		// shows the free one could be deleted, so the one left is the used point.
		assertEquals(1, (int) jdbc().queryForObject("select count(*) from patrol_point where id in (?, ?)",
				Integer.class, Integer.valueOf(used), Integer.valueOf(free)));
	}

	@Test
	public void pointCountCheckIsRefusedByTheLicence() throws Exception {
		// The expected message embeds the current number of points, so they are counted first.
		long count = jdbc().queryForObject("select count(*) from patrol_point", Long.class);
		assertEquals("{\"ret\":\"500\",\"msg\":\"No more patrol points can be added: there are " + count
				+ " and the licence allows no more.\"}", call("patrolPointAction!validPointCount"));
	}

	@Test
	public void pointChooserLeavesOutAndFindsPoints() throws Exception {
		String device = device(pin());
		String name = "p" + pin();
		String id = point(device, name);
		assertTrue(call("patrolPointSelectWidgetAction!getAll", "patrolPoint.name", name, "filterPointIds", "").contains("\"total\":1"));
		// filterPointIds leaves the given ids out, so passing the point's own id removes it from
		// the list; findObjectIds looks points up by id instead.
		assertTrue(call("patrolPointSelectWidgetAction!getAll", "patrolPoint.name", name, "filterPointIds", id).contains("\"total\":0"));
		String found = call("patrolPointSelectWidgetAction!getAll", "findObjectIds", id);
		assertTrue(found, found.contains("\"total\":1") && found.contains("\"name\":\"" + name + "\""));
	}
}
