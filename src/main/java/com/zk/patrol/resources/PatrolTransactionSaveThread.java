/*
 * Drains access-control events queued in Redis and turns each one that matches a patrol point, a
 * known person and an enabled route shift into a saved patrol record. run polls PatrolRedisUtil in
 * batches, hands every event to handleData, then removes as many entries as were read. handleData
 * resolves the device, point, person and routes through Spring beans fetched from the application
 * context on every call. The first enabled route whose shift contains the event time sets the
 * route, the day the point counts for and, through Redis, the point status. An event that fails
 * any lookup is dropped without saving.
 */
package com.zk.patrol.resources;

import com.zk.acc.entity.AccTransaction;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.impl.PatrolDeviceBiz;
import com.zk.patrol.biz.impl.PatrolGroupBiz;
import com.zk.patrol.biz.impl.PatrolPlanBiz;
import com.zk.patrol.biz.impl.PatrolPointBiz;
import com.zk.patrol.biz.impl.PatrolRouteBiz;
import com.zk.patrol.biz.impl.PatrolTransactionBiz;
import com.zk.patrol.entity.PatrolDevice;
import com.zk.patrol.entity.PatrolGroup;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolPoint;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolShift;
import com.zk.patrol.entity.PatrolTransaction;
import com.zk.patrol.util.DateUtil;
import com.zk.patrol.util.PatrolConstUtil;
import com.zk.patrol.util.PatrolRedisUtil;
import com.zk.pers.biz.impl.PersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 从缓存中读取门禁事件并保存为巡更记录
 */
class PatrolTransactionSaveThread extends Thread {
	
	private Logger logger = Logger.getLogger(PatrolTransactionSaveThread.class);
	
    /**
     * Only the thread name is set here; the thread runs once its creator calls start.
     */
    PatrolTransactionSaveThread(String name){
		super.setName(name);
	}
	@Override
	public void run(){
		// Loops until the thread is interrupted; any other exception is logged and the loop
		// continues, so one bad record never stops processing.
		while(!isInterrupted()){
			try{
				// When the check below fails, the thread sleeps 5 seconds before polling again.
				List<AccTransaction> accTransactions = PatrolRedisUtil.getPatTransactions();
				if(Validator.isNotNull(accTransactions)){
					for (AccTransaction ac : accTransactions) {
						// Each event gets its own try, so one failing event is logged and skipped
						// while the rest of the batch still runs and is still counted for removal.
						try{
							handleData(ac);
						}catch(Exception e){
							logger.error("", e);
						}
					}
					// Removes as many entries as were read, after all were handled.
					PatrolRedisUtil.removeTransactions(accTransactions.size());
				}else{
					// An interrupt that arrives while sleeping throws InterruptedException, and
					// the handler below ends run.
					Thread.sleep(5000);
				}
			}catch(InterruptedException e){
				return;
			}catch(Exception e){
				// Failures outside a single event, such as the read or the removal, are logged and
				// the loop polls again.
				logger.error("", e);
			}
		}
	}
	
	private void handleData(AccTransaction accTransaction) throws Exception{
		PatrolDeviceBiz deviceBiz = (PatrolDeviceBiz) ApplicationContextUtil.getContext().getBean("patrolDeviceBiz");
		
		PatrolPlanBiz patrolPlanBiz = (PatrolPlanBiz) ApplicationContextUtil.getContext().getBean("patrolPlanBiz");
		
		//根据设备sn获得设备
		PatrolDevice device = deviceBiz.findUniqueBy("device.sn", accTransaction.getDevSn());
		// Events from devices that are not registered for patrol are ignored without logging.
		if(null != device){
			//根据设备id及读头名称获取点信息
			String patrolTag = accTransaction.getReaderName();
			
			PatrolPointBiz patrolPointBiz = (PatrolPointBiz) ApplicationContextUtil.getContext().getBean("patrolPointBiz");
			// A point is found by the patrol device id plus the reader name carried by the event.
			PatrolPoint patrolPoint = patrolPointBiz.getPointByDevAndReader(device.getId(), patrolTag);
			if(Validator.isNull(patrolPoint)){
				logger.info("patrol device can't find point");
				return;
			}
			PatrolTransactionBiz patrolTransactionBiz = (PatrolTransactionBiz) ApplicationContextUtil.getContext().getBean("patrolTransactionBiz");
			if(StringUtils.isBlank(accTransaction.getPin())){//若实时事件交易中的pin字段为空，则需要根据卡号去人员表查询该卡是否有用户使用，取得人员pin
				String personPin = patrolTransactionBiz.getPersonByCardNo(accTransaction.getCardNo());
				if(StringUtils.isBlank(personPin)){
					 //没有人员对应该卡号，此次上点不保存
					return;
				}
				accTransaction.setPin(personPin);
			}
			PatrolTransaction patrolTran = new PatrolTransaction();
			patrolTran.setPatrolPointId(patrolPoint.getId());
			patrolTran.setPatrolPointName(patrolPoint.getName());
			//获得人员信息
			PersPersonBiz persPersonBiz = (PersPersonBiz) ApplicationContextUtil.getContext().getBean("persPersonBiz");
			// The pin may be the one filled in from the card number above, so this lookup must
			// come after that step.
			PersPerson eventPerson = persPersonBiz.getPersonByPin(accTransaction.getPin());
			
			if(null == eventPerson){
				logger.info("patrol person can't find");
				return;
			}
			
			// The event time's string form is parsed back at second precision; this Date drives
			// the day arithmetic below, while the original value is stored on the record.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(accTransaction.getEventTime().toString());//事件时间

			patrolTran.setEventTime(accTransaction.getEventTime());
			patrolTran.setCreateTime(accTransaction.getCreateTime());
			
			
			PatrolRouteBiz patrolRouteBiz = (PatrolRouteBiz) ApplicationContextUtil.getContext().getBean("patrolRouteBiz");
			//所有路线
			List<PatrolRoute> allRouteList = patrolRouteBiz.getPatrolRouteByPersAndPoint(accTransaction.getPin(), patrolPoint);
			//从所有路线中筛选可用路线，组合成新的集合
			List<PatrolRoute> enableRouteList = patrolTransactionBiz.getEnableRoutes(allRouteList, patrolTran.getEventTime());
	
			PatrolShift eventShift=null;
			Calendar shiftStartCal = null,shiftEndCal = null;
			HashMap<String, Object> shiftDatas = new HashMap<String, Object>();
			String redisRouteInfos = null;
			/**
			 * 根据人员+路线，进入路线循环;
			 * 1.获得路线中班次信息并判断当前时间区间（考虑跨天）。*班次信息：IsCrossDay：Short；班次开始时间：StartTime（Calendar）；班次结束时间：EndTime（Calendar）；班次缺卡规则：Short；班次漏卡规则：Short
			 * 2.根据时间区间，设置patrol_transaction的字段RouteId、RouteName、PatrolPointStatus
			 * 继续传递Calendar类型的班次开始和结束时间
			 */
			for(PatrolRoute route : enableRouteList){
				
				// The map carries eventShift, shiftStartCal and shiftEndCal; eventShift is null
				// when the event falls outside every shift of the route, and the whole map is
				// passed on to the Redis status update.
				shiftDatas = patrolTransactionBiz.isEventTimeInShifts(route, patrolTran.getEventTime());
				eventShift = (PatrolShift)shiftDatas.get("eventShift");
				shiftStartCal =(Calendar) shiftDatas.get("shiftStartCal");
				shiftEndCal = (Calendar) shiftDatas.get("shiftEndCal");
				// Only the first plan of the route is used; with no plan a new PatrolPlan stands
				// in, so the cycle type checks below see its default value.
				List<PatrolPlan> patrolPlans = patrolPlanBiz.getPatrolPlansByRouteId(route.getId());
				PatrolPlan patrolPlan = new PatrolPlan();
				if(patrolPlans.size() > 0){
					patrolPlan =  patrolPlans.get(0);
				}
				//在时间区间内
				if(eventShift != null){
					// The first route with a matching shift is taken; every path below ends in
					// break, so later routes are never tried.
					patrolTran.setRouteId(route.getId());
					patrolTran.setRouteName(route.getName());
					/**
					 * 班次跨天时，上点时间在午夜之后、班次结束时间之前的记录归属前一天
					 */
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					// startDate defaults to now and keeps that value for cycle types other than
					// date and week plans.
					Date startDate = new Date();
					
					if(PatrolConstUtil.ISCROSSDAY == eventShift.getIsCrossDay()){
						if(patrolPlan.getCycleType() == PatrolConstUtil.DATE_PLAN){
							// For a date plan, the plan's start date is cut to its day by
							// formatting it and parsing it again.
							startDate = DateUtil.parseDate(EnvironmentUtil.fmtShortDate(patrolPlan.getStartDate()));
						}else if(patrolPlan.getCycleType() == PatrolConstUtil.WEEKS_PLAN){
							String weekPlan = patrolPlan.getWeekPlan();
							// Calendar numbers Sunday as 1, so weekDay runs from 0 for Sunday to 6
							// for Saturday, which is the index compared against weekPlan.
							int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1; 
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(date);
							// Example: an event on a Tuesday gives weekDay 2 and lastDayOfWeek 1;
							// if weekPlan has '1' at index 1, startDate becomes the day before the
							// event. For Sunday the previous day wraps to index 6.
							int lastDayOfWeek = weekDay - 1;
							if(lastDayOfWeek == -1){
								lastDayOfWeek = 6;
							}
							for(int i=0 ; i < weekPlan.length(); i++){
								int dayFlag = weekPlan.charAt(i);
								if((dayFlag=='1') && (i == lastDayOfWeek)){
									calendar.add(Calendar.DAY_OF_MONTH, -1);
								}
							}
							startDate = calendar.getTime();
						}
						
						
						// The comparisons below run on formatted strings; yyyy-MM-dd and
						// yyyy-MM-dd HH:mm:ss sort in time order, and Time.toString gives
						// HH:mm:ss, so compareTo acts as a time comparison.
						String startDateStr = DateUtil.formatDatetime(startDate, DateUtil.YYYY_MM_DD);
						String eDateStr = eventShift.getEndTime().toString();
						String eventDateStr = DateUtil.formatDatetime(date, DateUtil.YYYY_MM_DD_HH_MM_SS);
						String eventDate = DateUtil.formatDatetime(date, DateUtil.YYYY_MM_DD);
						// For an event on the start day, a time of day at or before the shift end
						// belongs to the shift that began the day before. Example: with a 22:00 to
						// 06:00 shift, an event at 05:30 moves cal back one day.
						if(eventDate.compareTo(startDateStr) == 0){
							Time eventTime = new Time(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));
							if(!eventTime.after(eventShift.getEndTime())){
								cal.add(Calendar.DAY_OF_MONTH, -1);
								redisRouteInfos = patrolTransactionBiz.setPatrolPointStatusInRedis(shiftDatas, route, patrolPoint, date, cal, eventPerson);
								break;
							}
						}else if(eventDate.compareTo(startDateStr) > 0){
							// After the start day, the full event timestamp is compared with the
							// same day at the shift end. Example: with end 06:00, 05:30 gives a
							// result of 0 or less and cal moves back a day; 07:00 is past the end
							// and cal keeps the event day.
							if(eventDateStr.compareTo(eventDate+" "+eDateStr) <= 0){
								cal.add(Calendar.DAY_OF_MONTH, -1);
								redisRouteInfos = patrolTransactionBiz.setPatrolPointStatusInRedis(shiftDatas, route, patrolPoint, date, cal, eventPerson);
								break;
							}else{
								cal.add(Calendar.DAY_OF_MONTH, 0);
								redisRouteInfos = patrolTransactionBiz.setPatrolPointStatusInRedis(shiftDatas, route, patrolPoint, date, cal, eventPerson);
								break;
							}
						}
					}
					// Reached for shifts that do not cross midnight, and for cross-day cases above
					// that did not break (event before startDate, or on it but after the shift
					// end); cal then stays on the event day.
					redisRouteInfos = patrolTransactionBiz.setPatrolPointStatusInRedis(shiftDatas, route, patrolPoint, date, cal, eventPerson);
					break;
				}
			}
	
			// No enabled route had a shift covering the event, so nothing is saved.
			if(patrolTran.getRouteId() == null){
				return;
			}
			
			PatrolRoute eventRoute = patrolRouteBiz.get(patrolTran.getRouteId());
			patrolTran.setAreaName(StringUtils.isEmpty(accTransaction.getAreaName())?"":accTransaction.getAreaName());
			patrolTran.setDevId(accTransaction.getDevId());
			patrolTran.setDevSn(accTransaction.getDevSn());
			patrolTran.setDevAlias(accTransaction.getDevAlias());
			// The Redis update returns the status as a numeric string; Short.parseShort throws on
			// anything else, and run logs that exception and drops the event.
			if(null == redisRouteInfos){
				patrolTran.setPatrolPointStatus(PatrolConstUtil.NORMAL_PATROL);
			}else{
				patrolTran.setPatrolPointStatus(Short.parseShort(redisRouteInfos));
			}
			patrolTran.setPin(accTransaction.getPin());
			
			patrolTran.setName(eventPerson.getName());
			patrolTran.setLastName(eventPerson.getLastName());
			patrolTran.setCardNo(accTransaction.getCardNo());
			patrolTran.setDevModule("acc");
			// The key is built from the record as filled so far, so fields set after this line are
			// still empty when createUniqueKey reads the record.
			patrolTran.setUniqueKey(patrolTransactionBiz.createUniqueKey(patrolTran));
			patrolTran.setVerifyModeNo(accTransaction.getVerifyModeNo());
			patrolTran.setVerifyModeName(accTransaction.getVerifyModeName());
			PatrolGroupBiz patrolGroupBiz = (PatrolGroupBiz) ApplicationContextUtil.getContext().getBean("patrolGroupBiz");
			
			PatrolGroup group = null;
			// Group id and name are filled only for routes assigned to a group; routes assigned to
			// persons leave them unset.
			if(PatrolConstUtil.ROUTE_GROUP == eventRoute.getPersonType()){
				group = patrolGroupBiz.get(eventRoute.getPatrolPersonGroupId());
				patrolTran.setGroupId(group.getId());
				patrolTran.setGroupName(group.getName());
			}
			patrolTransactionBiz.save(patrolTran);
		}
	}
}
