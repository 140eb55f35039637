/*
 * Checks the patrol interval setting from page to scheduler: the parameter page shows the current
 * minutes, and an edit to 7 rewrites the cron expression of the Quartz trigger that is already
 * scheduled. The old value is put back at the end so the setting is the same for later tests.
 */
package com.zk.patrol.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import com.zk.patrol.PatrolActionTestBase;

public class PatrolParamSetActionTest extends PatrolActionTestBase {
	@Autowired
	@Qualifier("patrolStartQuertz")
	private Scheduler scheduler;

	/** The view shows the minutes; a change is saved and reschedules the running trigger. */
	@Test
	public void showsAndChangesTheInterval() throws Exception {
		assertTrue(call("patrolParamSetAction!getParam").contains("name=\"intervalTime\""));
		// The minutes shown before the change are kept so the finally block can restore them, even
		// when an assertion fails.
		String minutes = request.getAttribute("intervalTime").toString();
		try {
			assertTrue(ok(call("patrolParamSetAction!edit", "intervalTime", "7")));
			CronTrigger trigger = (CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("patrolRouteTotalTime", "DEFAULT"));
			// Seven minutes become a pattern that fires at second 0 of every seventh minute.
			assertEquals("0 0/7 * * * ? *", trigger.getCronExpression());
			// With a 0/7 minute pattern on a started scheduler, the next fire time is at most 7 *
			// 60000 ms away.
			assertTrue(scheduler.isStarted() && trigger.getNextFireTime().getTime() - System.currentTimeMillis() <= 7 * 60000L);
			assertTrue(call("patrolParamSetAction!getParam").contains("value=\"7\""));
		} finally {
			call("patrolParamSetAction!edit", "intervalTime", minutes);
		}
	}
}
