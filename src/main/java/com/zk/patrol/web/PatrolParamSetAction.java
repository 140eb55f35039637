/*
 * Reads and changes the minute interval of the Quartz trigger patrolRouteTotalTime in the DEFAULT
 * group. The interval lives as a cron string in the property patrol.intervalExpression: getParam
 * pulls the minutes out for the form, and edit builds a new cron, reschedules the live trigger,
 * then saves the string.
 */
package com.zk.patrol.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.web.CrudAction;
import com.zk.patrol.biz.IPatrolTransactionBiz;
import com.zk.patrol.entity.PatrolTransaction;

import java.util.Properties;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PatrolParamSetAction extends CrudAction<PatrolTransaction, IPatrolTransactionBiz> {
    
	@Autowired
	@Qualifier("patrolStartQuertz")
	private Scheduler scheduler;
	
	/**
	 * 获取当前间隔时间分钟数
	 */
	public String getParam() {
		Properties appConfig = PropertiesUtil.getProperties();
		String intervalTime = appConfig.getProperty("patrol.intervalExpression");
		// Takes the second cron field and strips its 0/ prefix, e.g. "0 0/5 * * * ? *" gives 5.
		request.setAttribute("intervalTime",intervalTime.split(" ")[1].replace("0/", ""));
		request.setAttribute("editPage", true);
		return "getParam";
	}
	
	@LogProp
	public String edit() {
		try {	
			int intervalTime = Integer.parseInt(request.getParameter("intervalTime"));
			// An interval of 5 gives "0 0/5 * * * ? *", firing at second 0 of every fifth minute.
			StringBuffer cronExpression=new StringBuffer("0 0/").append(intervalTime).append(" * * * ? *"); // 0 0/1 * * * ? *
	        TriggerKey triggerKey = TriggerKey.triggerKey("patrolRouteTotalTime", "DEFAULT");
	        CronTrigger trigger = (CronTrigger) scheduler.getTrigger(triggerKey); 
			CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(new CronExpression(cronExpression.toString()));   
			// The existing trigger's builder is reused under the same key, so only its schedule
			// changes.
			trigger = trigger.getTriggerBuilder().withIdentity(triggerKey).withSchedule(scheduleBuilder).build();   
			scheduler.rescheduleJob(triggerKey, trigger);  
			// The property is saved once the trigger is rebuilt, so a bad cron expression leaves
			// it unchanged.
			PropertiesUtil.setProperty("patrol.intervalExpression", cronExpression.toString());   
		} catch (Exception e) {
			// Any failure, including a non-numeric interval, escapes as a RuntimeException, so no
			// result is written.
			throw new RuntimeException(e);
		}
		writerRetResult(retStr, msgStr);
		return null;
	}
}
