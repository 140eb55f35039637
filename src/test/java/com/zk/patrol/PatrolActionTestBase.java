package com.zk.patrol;

import org.apache.struts2.StrutsSpringJUnit4TestCase;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

import javax.sql.DataSource;

/**
 * Drives the patrol actions as Struts does (the program's own Struts config and Spring contexts):
 * request parameters bound, the method called, the response read.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration({ "classpath:applicationContext-host.xml", "classpath:applicationContext-patrol.xml" })
public abstract class PatrolActionTestBase extends StrutsSpringJUnit4TestCase<Object> {

	/** Runs /<uri>.action with the given name, value pairs and returns what the action wrote. */
	protected String call(String uri, String... params) throws Exception {
		request = new MockHttpServletRequest(servletContext);
		response = new MockHttpServletResponse();
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return executeAction("/" + uri + ".action");
	}

	protected JdbcTemplate jdbc() {
		return new JdbcTemplate(applicationContext.getBean(DataSource.class));
	}

	/** A host person (department, person, card) as the README puts one in; returns the person id. */
	protected int person(String pin, String cardNo) {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into pers_department (name) values (?)", "dept-" + pin);
		Integer dept = jdbc.queryForObject("select max(id) from pers_department", Integer.class);
		jdbc.update("insert into pers_person (pin, name, last_name, dept_id, status, person_type) values (?, ?, 'T', ?, 0, 0)",
				pin, "name-" + pin, dept);
		Integer id = jdbc.queryForObject("select id from pers_person where pin = ?", Integer.class, pin);
		if (cardNo != null) {
			jdbc.update("insert into pers_card (card_no, card_state, person_id) values (?, 1, ?)", cardNo, id);
		}
		jdbc.update("insert into patrol_person (id) values (?)", id);
		return id;
	}

	/** A pin unique to this run. */
	protected static String pin() {
		return String.valueOf(System.nanoTime() % 1000000000L);
	}
}
