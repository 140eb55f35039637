/*
 * Turns a patrol route and its plan into per-day JSON snapshots and stores them through
 * PatrolRTMonitorStore in three Redis hashes, one each for date, week and month plans.
 * operateDataToRedis is the entry point: it deletes the route's fields from all three hashes and
 * then, if the route has a plan, saveRouteDataToRedis writes one field per planned date, weekday
 * or month. Each field name combines the plan type, the slot, the route id and a cross-day flag.
 * Each value comes from formatRouteInfo, which builds the route header, its assigned person or
 * group, and every shift with its points marked not yet patrolled.
 */
package com.zk.patrol.redis.impl;

import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.IPatrolGroupBiz;
import com.zk.patrol.biz.IPatrolRoutePointBiz;
import com.zk.patrol.biz.IPatrolShiftBiz;
import com.zk.patrol.biz.IPatrolTotalBiz;
import com.zk.patrol.entity.PatrolGroup;
import com.zk.patrol.entity.PatrolPerson;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolRoutePoint;
import com.zk.patrol.entity.PatrolShift;
import com.zk.patrol.redis.IPatrolDataToRedis;
import com.zk.patrol.util.PatrolConstUtil;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PatrolDataToRedis implements IPatrolDataToRedis{
   
	@Autowired
	private PatrolRTMonitorStore patrolRTMonitorStore;
	@Autowired
	private IPatrolTotalBiz totalBiz;
	@Autowired
	private IPersPersonBiz persPersonBiz;
	@Autowired
	private IPatrolGroupBiz patrolGroupBiz;
	@Autowired
	private IPatrolShiftBiz patrolShiftBiz;
	@Autowired
	private IPatrolRoutePointBiz routePointBiz;

	public static Logger logger = Logger.getLogger(PatrolDataToRedis.class);
	
	/**
	 * Deleting first is needed because saveRouteDataToRedis writes only fields that are absent, so
	 * the route's old entries would otherwise stay; a route without a plan ends with no entries.
	 */
	@Override
	public void operateDataToRedis(PatrolRoute patrolRoute) {
		//清空redis key
		delDataFromRedis(patrolRoute.getId());
		//向redis key放值
		if(Validator.isNotNull(patrolRoute.getPatrolPlan())){
			saveRouteDataToRedis(patrolRoute); 
		}
	}

	@Override
	public void delDataFromRedis(int routeId) {
        //删除redis数据
        //查询所有包含routeID的key
        Set<Object> allPlanCycleDateKeySet = patrolRTMonitorStore.getFieldByKey(PatrolConstUtil.PATROL_PLAN_TYPE_DATE);
        // Date and week fields hold the route id in the fifth '_'-separated segment; only fields
        // whose id equals routeId are deleted.
        for(Object planDateKey : allPlanCycleDateKeySet){
            String planDateKeyStr = (String)planDateKey;
            String[] planDateKeyArr =  planDateKeyStr.split("_");
            if(routeId == Integer.parseInt(planDateKeyArr[4])){
            		patrolRTMonitorStore.deleteRouteInfoFromRedis(PatrolConstUtil.PATROL_PLAN_TYPE_DATE, planDateKeyStr);
            }
        }

        Set<Object> allPlanCycleWeeksKeySet =  patrolRTMonitorStore.getFieldByKey(PatrolConstUtil.PATROL_PLAN_TYPE_WEEK);
        for(Object planWeekKey : allPlanCycleWeeksKeySet){
            String planWeekKeyStr = (String)planWeekKey;
            String[] planWeekKeyArr =  planWeekKeyStr.split("_");
            if(routeId == Integer.parseInt(planWeekKeyArr[4])){
            	  patrolRTMonitorStore.deleteRouteInfoFromRedis(PatrolConstUtil.PATROL_PLAN_TYPE_WEEK, planWeekKeyStr);
            }
        }

        // Month fields are formatted with the start and end day before the route id, so here the
        // id is read from the seventh segment.
        Set<Object> allPlanCycleMonthKeySet =  patrolRTMonitorStore.getFieldByKey(PatrolConstUtil.PATROL_PLAN_TYPE_MONTH);
        for(Object planMonthKey : allPlanCycleMonthKeySet){
            String planMonthKeyStr = (String)planMonthKey;
            String[] planMonthKeyArr =  planMonthKeyStr.split("_");
            if(routeId == Integer.parseInt(planMonthKeyArr[6])){
            	  patrolRTMonitorStore.deleteRouteInfoFromRedis(PatrolConstUtil.PATROL_PLAN_TYPE_MONTH, planMonthKeyStr);
            }
        }
	}
	//格式化路线详情数据到redis json
   public void saveRouteDataToRedis(PatrolRoute patrolRoute) {
		//查询方案cycle
		short cycleType = patrolRoute.getPatrolPlan().getCycleType();

       // calC starts at the current time; week plans pass it unchanged to formatRouteInfo, so
       // their shifts carry today's date, and month plans move it only in daily mode. The
       // cross-day flag, 1 or 0, goes into every field name below.
       Calendar calC = Calendar.getInstance();
		//获取方案是否跨天
		int isCrossDay = patrolShiftBiz.planIsCrossDay(patrolRoute.getPatrolPlan())?1:0;
     	//日计划处理
       if(PatrolConstUtil.DATE_PLAN.intValue() == cycleType){	
    	   	Date startDate = patrolRoute.getPatrolPlan().getStartDate();
    		Date endDate = patrolRoute.getPatrolPlan().getEndDate();
    		// Whole days between start and end, with the end inclusive in the loop; for example a
    		// 1st to 3rd plan gives 2 and writes three entries. It is rounded, so a DST shift in the
    		// range does not cut the count by one.
    		int intervalDays  = (int) Math.round((endDate.getTime() - startDate.getTime() ) / (1000.0*60*60*24));//两个日期间间隔天数
    		String pDate = "";
    		for(int i =0;i<=intervalDays;i++){
    			calC.setTime(startDate);
    			calC.add(Calendar.DATE, i);
    			pDate = EnvironmentUtil.fmtShortDate(calC.getTime());
    			// A field is looked up and, if missing, written with calC set to that date, so an
    			// existing entry for the same date is kept.
    			String planDataStr =  patrolRTMonitorStore.getRouteInfoFromRedis(PatrolConstUtil.PATROL_PLAN_TYPE_DATE, String.format(PatrolConstUtil.PATROL_PLAN_DATEORWEEK, PatrolConstUtil.DATE_PLAN,pDate,patrolRoute.getId(),isCrossDay));
    			if(Validator.isNull(planDataStr)){
    				JSONObject routeObj = formatRouteInfo(patrolRoute,calC);
    				patrolRTMonitorStore.putRouteInfoToRedis(PatrolConstUtil.PATROL_PLAN_TYPE_DATE, String.format(PatrolConstUtil.PATROL_PLAN_DATEORWEEK, PatrolConstUtil.DATE_PLAN,pDate,patrolRoute.getId(),isCrossDay), routeObj.toString());
    			}
    		}
       	//周计划处理
       }else if(PatrolConstUtil.WEEKS_PLAN.intValue() == cycleType){
    	    // weekPlan is read one character per slot: each '1' at index i gets a field whose slot
    	    // is i, and any other character is skipped.
    	    String weekPlan = patrolRoute.getPatrolPlan().getWeekPlan();

    	    for(int i = 0;i<weekPlan.length();i++){
    	    		if(weekPlan.charAt(i) == '1'){
                 String planDataStr =  patrolRTMonitorStore.getRouteInfoFromRedis(PatrolConstUtil.PATROL_PLAN_TYPE_WEEK, String.format(PatrolConstUtil.PATROL_PLAN_DATEORWEEK,
                         PatrolConstUtil.WEEKS_PLAN+"", i + "",
                         patrolRoute.getId()+"",isCrossDay));
                 if(Validator.isNull(planDataStr)){
                     JSONObject routeObj = formatRouteInfo(patrolRoute,calC);
                     patrolRTMonitorStore.putRouteInfoToRedis(PatrolConstUtil.PATROL_PLAN_TYPE_WEEK, String.format(PatrolConstUtil.PATROL_PLAN_DATEORWEEK,PatrolConstUtil.WEEKS_PLAN, i + "",patrolRoute.getId()+"",isCrossDay), routeObj.toString());
                 }
             }
           }
       }else if(PatrolConstUtil.MONTH_PLAN.intValue() == cycleType){
    	    String monthPlan = patrolRoute.getPatrolPlan().getMonthPlan();
    	    	int startDateOfMonth = 0;
    	    	int endDateOfMonth = 0;
            // In regular month mode every month field uses the plan's fixed start and end day; in
            // a mode that is neither regular nor daily both stay 0.
            if(PatrolConstUtil.MONTH_PLAN_REGULAR == patrolRoute.getPatrolPlan().getMonthMode()){
    	        startDateOfMonth = patrolRoute.getPatrolPlan().getMonthStartDate();
    	        endDateOfMonth = patrolRoute.getPatrolPlan().getMonthEndDate();
    	    }
            // Index i of monthPlan is used both in the field name and as the Calendar.MONTH value.
            for(int i = 0;i<monthPlan.length();i++){
                if(monthPlan.charAt(i) == '1'){

                    //按月每天巡更时，取该月第一天至最后一天
                    if (PatrolConstUtil.MONTH_PLAN_DAILY == patrolRoute.getPatrolPlan().getMonthMode()){
            	    	// Daily mode spans the whole month: calC goes to the first of month i in
            	    	// the current year, forward one month, then back one day, so its day is
            	    	// the month's length; i = 1 (February) gives 28, or 29 in a leap year, and
            	    	// i = 0 gives 31.
            	    	startDateOfMonth = 1;
            	    	calC.set(Calendar.MONTH, i);
            	    	calC.set(Calendar.DATE, 1);
            	    	calC.add(Calendar.MONTH, 1);
            	    	calC.add(Calendar.DATE, -1);
            	    	endDateOfMonth = calC.get(Calendar.DATE);
                   }
                    String planDataStr =  patrolRTMonitorStore.getRouteInfoFromRedis(PatrolConstUtil.PATROL_PLAN_TYPE_MONTH, String.format(PatrolConstUtil.PATROL_PLAN_MONTH,PatrolConstUtil.MONTH_PLAN+"", i +"",startDateOfMonth,endDateOfMonth,patrolRoute.getId()+"",isCrossDay));
                    if(Validator.isNull(planDataStr)){
                        // calC is passed as the day, so in daily mode shifts are dated on the
                        // month's last day and in regular mode on the current date.
                        JSONObject routeObj = formatRouteInfo(patrolRoute,calC);
                        patrolRTMonitorStore.putRouteInfoToRedis(PatrolConstUtil.PATROL_PLAN_TYPE_MONTH, String.format(PatrolConstUtil.PATROL_PLAN_MONTH,PatrolConstUtil.MONTH_PLAN+"", i +"",startDateOfMonth,endDateOfMonth,patrolRoute.getId()+"",isCrossDay), routeObj.toString());
                    }
                }
            }
    	 
       }
       
	}
   
	/**
	 * Builds the JSON snapshot for one route on the given day. Any exception is logged and the
	 * object built so far is returned, so a caller may store a snapshot without later keys such as
	 * patrolShifts.
	 */
	public JSONObject formatRouteInfo(PatrolRoute patrolRoute,Calendar day) {
		JSONObject routeObj = new JSONObject();
		try {
			JSONArray patrolShifts = new JSONArray();
			routeObj.put("routeId", patrolRoute.getId());
			routeObj.put("routeName", patrolRoute.getName());
			routeObj.put("planId",patrolRoute.getPatrolPlan().getId());
			routeObj.put("planName", patrolRoute.getPatrolPlan().getName());
			routeObj.put("cycleType", patrolRoute.getPatrolPlan().getCycleType());
			//如果是绑定人员
			if(Validator.isNotNull(patrolRoute.getPatrolPersonGroupId())){
				// For a route bound to one person patrolPersonGroupId is used as a person id;
				// otherwise it is used as a group id.
				if(patrolRoute.getPersonType().equals(PatrolConstUtil.ROUTE_PERSONNEL)){
					
					PersPerson person = persPersonBiz.get(patrolRoute.getPatrolPersonGroupId());
                   if(person!=null){
	                    String personName = "";
	                    //查找该方案绑定人员		
	                      if(StringUtils.isNotBlank(person.getName())){
	                        personName += person.getName().trim();
	                      }
	                      
	                      // The last name is appended after a space only when there is one and
	                      // LicenseCheckUtil.getLanguagePack() does not return 1.
	                      if(StringUtils.isNotBlank(person.getLastName())&&LicenseCheckUtil.getLanguagePack()!=1){
	                          personName += (StringUtils.isNotBlank(person.getName())?" ":"")+person.getLastName().trim();
	                      }
	                      // A person with neither name nor last name is shown by pin; a person id
	                      // with no PersPerson leaves patrolObject unset.
	                      if(StringUtils.isNotBlank(personName)){
	                    	  routeObj.put("patrolObject",personName);
	                      }else{
	                    	  routeObj.put("patrolObject", person.getPin());
	                      }
                   }
				}else{
					
					PatrolGroup patrolGroup = patrolGroupBiz.get(patrolRoute.getPatrolPersonGroupId());
					routeObj.put("patrolObject",patrolGroup.getName());
				}
			}else{
				routeObj.put("patrolObject","");
			}
			//班次数据处理
			List<PatrolShift> shiftList = patrolShiftBiz.getPatrolShiftByPlanId(patrolRoute.getPatrolPlan().getId());
			//处理次日的数据
			Calendar nextDay = Calendar.getInstance();
			// nextDay is the day after day and gives the end date of shifts that cross midnight.
			nextDay.setTime(day.getTime());
			nextDay.add(Calendar.DATE, 1);
			for(PatrolShift shift:shiftList){
				//处理班次开始时间及结束时间
				Time startTime = shift.getStartTime();
				Time endTime = shift.getEndTime();
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Timestamps join day's yyyy-MM-dd date with the shift's Time; a cross-day shift
				// from 22:00:00 to 06:00:00 starts on day and ends at 06:00:00 on nextDay.
				String startTimestamp = sdf.format(day.getTime())+" "+startTime.toString();
				String endTimestamp = "";
				
				if(PatrolConstUtil.ISCROSSDAY == shift.getIsCrossDay()){
					endTimestamp = sdf.format(nextDay.getTime())+" "+endTime.toString();
				}else{
					endTimestamp = sdf.format(day.getTime())+" "+endTime.toString();
				}
				
				JSONObject shiftObj = new JSONObject();
				shiftObj.put("id", shift.getId());
				shiftObj.put("startDate", startTimestamp);
				shiftObj.put("endDate", endTimestamp);
				JSONArray patrolPoints = new JSONArray();
				
				// For group routes whose group patrol mode equals PATROLMODEALL, patrolMode is
				// added to routeObj, and once set it stays for later shifts and points.
				PatrolGroup patrolGroup = patrolGroupBiz.get(patrolRoute.getPatrolPersonGroupId());
				if(Validator.isNotNull(patrolGroup)){
					if(patrolRoute.getPersonType() == PatrolConstUtil.ROUTE_GROUP){
						short patrolMode = patrolGroup.getPatrolMode();
						if(Validator.isNotNull(patrolMode) && patrolMode == PatrolConstUtil.PATROLMODEALL){
							routeObj.put("patrolMode", patrolMode);
						}
					}
				}
				
				
				//巡更点数据处理
				List<PatrolRoutePoint> pointList = routePointBiz.findBy("patrolRoute.id", patrolRoute.getId(),"id",true);
				for(PatrolRoutePoint point:pointList){
					JSONObject pointObj = new JSONObject();
					
					//分组全员巡更模式下记录分组内所有人员id
					if(routeObj.has("patrolMode")){
						// With patrolMode present, each point also gets AllIds, an object mapping
						// each group member's patrol person id, as a string, to that id.
						JSONObject personIds = new JSONObject();
						PatrolGroup group = patrolGroupBiz.get(patrolRoute.getPatrolPersonGroupId());
						Set<PatrolPerson> patrolPersons = group.getPatrolPersonSet();
						//处理所有人的id
						for(PatrolPerson patrolPerson:patrolPersons){
							personIds.put(patrolPerson.getId().toString(),patrolPerson.getId());
						}
						pointObj.put("AllIds", personIds);
					}
					pointObj.put("id", point.getId());
					pointObj.put("pointId", point.getPatrolPoint().getId()); //巡更点id
					pointObj.put("name", point.getPatrolPoint().getName());
					// Every point starts as NO_PATROL with an empty emps array, and each shift
					// starts with flag false.
					pointObj.put("status", PatrolConstUtil.NO_PATROL);//未巡更
					pointObj.put("emps",new JSONArray());
					
					patrolPoints.put(pointObj);
				}
				shiftObj.put("flag", false);
				shiftObj.put("patrolPoints", patrolPoints);
				patrolShifts.put(shiftObj);
			}
			routeObj.put("patrolShifts", patrolShifts);
		} catch (Exception e) {
			logger.error("Exception:",e);
		}
		return routeObj;
	}
	
}
