/*
 * Tests the event-log pages for all events and for today's events against rows written directly
 * into patrol_transaction, covering the list, the field tree, clearing and the Excel export.
 * Before each test, events() takes a fresh pin and stores two events for it, and every check then
 * filters by that pin.
 */
package com.zk.patrol.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;

import com.zk.patrol.PatrolActionTestBase;

public class PatrolTransactionActionTest extends PatrolActionTestBase {
	private String pin;
	/**
	 * Taken once, so the inserted times and the expected date strings share the same day.
	 */
	private final LocalDate today = LocalDate.now();

	/** Two events of one person: today at 00:00:01 and three days ago at noon. */
	@Before
	public void events() {
		pin = pin();
		// 00:00:01 is today's first second, so that event falls inside "today" at any later run
		// time. The noon event three days back falls outside it, and it is also the older of the
		// two.
		for (Timestamp time : new Timestamp[] { Timestamp.valueOf(today.atTime(0, 0, 1)), Timestamp.valueOf(today.minusDays(3).atTime(12, 0)) }) {
			jdbc().update("insert into patrol_transaction (event_time, route_id, route_name, patrol_point_id, patrol_point_status, pin, dev_module)"
					+ " values (?, 1, 'R', 1, 1, ?, 'acc')", time, pin);
		}
	}

	/** The export's rows as "eventTime devModule". */
	private List<String> rows(String uri, String queryConditions) throws Exception {
		HSSFSheet sheet = export(uri, queryConditions);
		List<String> header = new ArrayList<String>();
		// Columns are found by their header text, so the checks do not depend on column order.
		sheet.getRow(0).forEach(c -> header.add(c.getStringCellValue()));
		List<String> rows = new ArrayList<String>();
		for (Row row : sheet) {
			if (row.getRowNum() > 0) {
				// The event time "yyyy-MM-dd HH:mm:ss" contains a space, so in the joined text
				// split(" ") puts the module in part 2.
				rows.add(row.getCell(header.indexOf("eventTime")) + " " + row.getCell(header.indexOf("devModule")));
			}
		}
		return rows;
	}

	private int count() {
		// Counting by this test's pin keeps other rows in the shared table out of the result.
		return jdbc().queryForObject("select count(*) from patrol_transaction where pin = ?", Integer.class, pin);
	}

	@Test
	public void listsAllAndTodaysEventsNewestFirst() throws Exception {
		String all = call("patrolTransactionAction!getAll", "entity.pin", pin);
		// Newest first means today's event appears before the one from three days ago.
		assertTrue(all, all.contains("\"total\":2") && all.indexOf(today + " 00:00:01") < all.indexOf(today.minusDays(3) + " 12:00:00"));
		String todays = call("patrolTransactionTodayAction!getAll", "entity.pin", pin);
		assertTrue(todays, todays.contains("\"total\":1") && todays.contains(today + " 00:00:01"));
	}

	@Test
	public void fieldTreeHoldsTheValues() throws Exception {
		assertTrue(call("patrolTransactionAction!getFieldTreeJson", "filterField", "pin").contains("{\"id\":\"" + pin + "\",\"text\":\"" + pin + "\""));
	}

	@Test
	public void clearsTodaysThenAllEvents() throws Exception {
		assertTrue(ok(call("patrolTransactionTodayAction!patrolTransactionsTodayClear")));
		// Clearing today's events leaves the three-day-old one, so one row remains; the full clear
		// then leaves none.
		assertEquals(1, count());
		call("patrolTransactionAction!patrolTransactionsClear");
		assertEquals(0, count());
	}

	/** Newest first unless a sort is given, the device module as its label. */
	@Test
	public void exportsAllAndTodaysEvents() throws Exception {
		List<String> all = rows("patrolTransactionAction!export", "entity.pin=" + pin);
		assertEquals(2, all.size());
		assertTrue(all.get(0), all.get(0).startsWith(today + " 00:00:01"));
		// The module is exported as a label rather than the stored value "acc".
		assertNotEquals("acc", all.get(0).split(" ")[2]);
		List<String> asc = rows("patrolTransactionAction!export", "entity.pin=" + pin + "&sortName=eventTime&sortOrder=asc");
		// With an ascending sort on eventTime, the older event comes first.
		assertTrue(asc.get(0), asc.get(0).startsWith(today.minusDays(3) + " 12:00:00"));
		List<String> todays = rows("patrolTransactionTodayAction!export", "entity.pin=" + pin);
		assertEquals(1, todays.size());
		assertTrue(todays.get(0).startsWith(today + " 00:00:01"));
	}
}
