package com.zk.patrol;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.struts2.StrutsSpringJUnit4TestCase;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.DataSource;

import com.zk.patrol.biz.IPatrolRouteBiz;

/**
 * Drives the patrol actions as Struts does (the program's own Struts config and Spring contexts):
 * request parameters bound, the method called, the response read.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration({ "classpath:applicationContext-host.xml", "classpath:applicationContext-patrol.xml" })
public abstract class PatrolActionTestBase extends StrutsSpringJUnit4TestCase<Object> {
	// Static, so every test class in the JVM counts from the same start.
	private static final AtomicLong PIN = new AtomicLong(System.currentTimeMillis());
	private int lastRoute;

	@Before
	public void markRoutes() {
		// Highest route id before the test, which is 0 on an empty table. deleteRoutes removes
		// every route above it.
		lastRoute = jdbc().queryForObject("select coalesce(max(id), 0) from patrol_route", Integer.class);
	}

	/** The statistics, the monitor and the start go over every route: each test deletes the routes it made. */
	@After
	public void deleteRoutes() {
		for (Integer id : jdbc().queryForList("select id from patrol_route where id > ?", Integer.class, lastRoute)) {
			// Goes through the biz rather than SQL, so each route is removed the way the
			// application removes one.
			applicationContext.getBean(IPatrolRouteBiz.class).del(id.toString());
		}
	}

	/** Runs /<uri>.action with the given name, value pairs and returns what the action wrote. */
	protected String call(String uri, String... params) throws Exception {
		return callAs(null, uri, params);
	}

	/** As call, signed in as the given host user (null: none, so the superuser). */
	protected String callAs(Object user, String uri, String... params) throws Exception {
		// A new request and response per call, so the parameters and output of an earlier call
		// never carry over.
		request = new MockHttpServletRequest(servletContext);
		response = new MockHttpServletResponse();
		if (user != null) {
			request.getSession().setAttribute("user", user);
		}
		// Parameters come in name, value pairs. An odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return executeAction("/" + uri + ".action");
	}

	/** Runs an export and reads the Excel sheet it wrote. */
	protected HSSFSheet export(String uri, String queryConditions) throws Exception {
		call(uri, "queryConditions", queryConditions);
		// Reads the bytes the export wrote as an .xls (HSSF) workbook. Only the first sheet is
		// returned.
		return new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
	}

	protected static boolean ok(String answer) {
		// A plain text check on the JSON. ret must be the string "200", so a numeric 200 would not
		// match.
		return answer.contains("\"ret\":\"200\"");
	}

	protected JdbcTemplate jdbc() {
		return new JdbcTemplate(applicationContext.getBean(DataSource.class));
	}

	/** Runs "insert ..." and returns the new row's id. */
	protected int id(String insert, Object... args) {
		// This relies on "insert ... returning id", which PostgreSQL supports. The tests' interval
		// syntax is PostgreSQL's too.
		return jdbc().queryForObject(insert + " returning id", Integer.class, args);
	}

	/** A host person (department, person, card) as the README puts one in; returns the person id. */
	protected int person(String pin, String cardNo) {
		int dept = id("insert into pers_department (name) values (?)", "dept-" + pin);
		int id = id("insert into pers_person (pin, name, last_name, dept_id, status, person_type) values (?, ?, 'T', ?, 0, 0)",
				pin, "name-" + pin, dept);
		if (cardNo != null) {
			jdbc().update("insert into pers_card (card_no, card_state, person_id) values (?, 1, ?)", cardNo, id);
		}
		// A patrol person shares the host person's id. Without this row the person is not a patrol
		// person.
		jdbc().update("insert into patrol_person (id) values (?)", id);
		return id;
	}

	/** A patrol group of mode 0 (any member patrols) with the persons; returns its id. */
	protected int group(String name, int... persons) {
		int id = id("insert into patrol_group (name, patrol_mode, status) values (?, 0, 1)", name);
		for (int person : persons) {
			jdbc().update("insert into patrol_group_person (group_id, person_id) values (?, ?)", id, person);
		}
		return id;
	}

	/** A host area "area-"+pin with an access device "SN"+pin (alias "A"+pin), one door and readers 1 and 2; returns the device id. */
	protected int accDevice(String pin) {
		int dev = id("insert into acc_device (sn, alias, device_name, ip_address, area_id) values (?, ?, 'C3', '10.0.0.1', ?)",
				"SN" + pin, "A" + pin, id("insert into base_area (name) values (?)", "area-" + pin));
		int door = id("insert into acc_door (name, dev_id) values (?, ?)", "door-" + pin, dev);
		jdbc().update("insert into acc_reader (name, reader_no, door_id) values (?, 1, ?), (?, 2, ?)", "in-" + pin, door, "out-" + pin, door);
		return dev;
	}

	/**
	 * A patrol device on the new access device "SN"+pin with points "P1-SN"+pin, "P2-SN"+pin ... on the tags 1, 2 ...
	 * named "SN"+pin+"-1", "-2" ... (the reader names of the access events); returns the point ids.
	 */
	protected int[] points(String pin, int count) {
		int dev = id("insert into patrol_device (module, dev_id) values ('acc', ?)", accDevice(pin));
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			// patrol_tag is the reader number as text. patrol_tag_name matches the readerName
			// "SN<pin>-<n>" of the events.
			ids[i] = id("insert into patrol_point (name, patrol_tag, patrol_tag_name, device_id) values (?, ?, ?, ?)",
					"P" + (i + 1) + "-SN" + pin, String.valueOf(i + 1), "SN" + pin + "-" + (i + 1), dev);
		}
		return ids;
	}

	/** A pin unique to this run and every other: the clock in ms at the run's start, counted up (13 digits, so none holds another). */
	protected static String pin() {
		return String.valueOf(PIN.incrementAndGet());
	}
}
