/*
 * Converts patrol records and packed values into display text and back. The static baseBiz is
 * fetched from the Spring context when the class loads, and each instance converter uses it to
 * load plan, route, point, person or group rows by an id whose text is parsed. encodeTime and
 * transformTime are inverses over one packed seconds layout, and the static helpers parse
 * comma-separated ids, filter module names and format card numbers.
 */
package com.zk.patrol.util;

import com.zk.auth.util.AuthOperateUtil;
import com.zk.common.biz.IBaseBiz;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.patrol.entity.PatrolGroup;
import com.zk.patrol.entity.PatrolPerson;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolPoint;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolShift;

import edu.emory.mathcs.backport.java.util.Collections;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class PatrolDataUtil {
	private static IBaseBiz baseBiz = (IBaseBiz) ApplicationContextUtil
	.getContext().getBean("baseBiz");
	
	
	@SuppressWarnings("deprecation")
	public static int encodeTime(Date date) {
		date = (null == date) ? new Date() : date;
		// A null date means now. Days are counted on a fixed calendar of 12 months of 31 days from
		// 2000 (getYear is years since 1900, getMonth is 0-based), so the result is a packed
		// layout, not elapsed seconds.
		int time = (date.getYear() - 100) * 12 * 31 + date.getMonth() * 31
				+ (date.getDate() - 1);
		// Example: 2020-03-05 10:20:30 gives days 20*372+2*31+4 = 7506, then
		// 7506*86400+36000+1200+30 = 648555630.
		time = time * 24 * 60 * 60 + date.getHours() * 60 * 60
				+ date.getMinutes() * 60 + date.getSeconds();

		return time;
	}

	/*
	 * transformTime:获取的event时间(以年月日时分秒表达的long)
	 */
	public static Timestamp transformTime(String transformTime) {
		// Peels off seconds, minutes, hours, 31-day days, 12-month months and years in turn;
		// non-numeric text throws NumberFormatException.
		long timeStamp = Long.parseLong(transformTime);
		long second = timeStamp % 60;
		timeStamp /= 60;
		long minute = timeStamp % 60;
		timeStamp /= 60;
		long hour = timeStamp % 24;
		timeStamp /= 24;
		// The day remainder is 0-based, hence +1; 648555630 decodes to 30 s, 20 min, 10 h, day 5,
		// month 2, year 120, i.e. 2020-03-05 10:20:30.
		long date = timeStamp % 31 + 1;
		timeStamp /= 31;
		long month = timeStamp % 12;
		timeStamp /= 12;
		long year = 100 + timeStamp;

		return new Timestamp((int) year, (int) month, (int) date,
				(int) hour, (int) minute, (int) second, 0);
	}

	/**
	 * 比较两个时间(Date)的大小 如果前者大于后者 返回1 相等 返回 0 前者小于后者 返回-1
	 * 
	 * @param oldTime
	 * @param newTime
	 * @return
	 */
	public static int compareTime(Date oldTime, Date newTime) throws Exception {
		Calendar oldCal = Calendar.getInstance();
		Calendar newCal = Calendar.getInstance();

		oldCal.setTime(oldTime);
		newCal.setTime(newTime);

		// Calendar.compareTo compares the two instants in milliseconds and returns exactly 1, 0 or
		// -1.
		return oldCal.compareTo(newCal);
	}
	
	/** 
	 * 按计划周期类型显示巡更计划的日期、星期或月份
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public String convertPatrolPlan(Object id, HttpServletRequest request) throws Exception {
		String result = "";
		PatrolPlan patrolPlan = (PatrolPlan) baseBiz.get(PatrolPlan.class, Integer.valueOf((id).toString()));
		// A missing plan, or a cycle type matching none of the three branches, yields the empty
		// string.
		if (null !=patrolPlan){
			if (patrolPlan.getCycleType()==PatrolConstUtil.DATE_PLAN) {  //按照日期
				String startDate= (EnvironmentUtil.fmtShortDate(patrolPlan.getStartDate()));
				String endDate = (EnvironmentUtil.fmtShortDate(patrolPlan.getEndDate()));
				if (DateUtil.isEqual((patrolPlan.getStartDate()), (patrolPlan.getEndDate()))) {  //计划的开始时间跟结束时间如果是同一天，只显示开始时间
					result = startDate;
				} else {
					result = startDate + "~" + endDate;
				}
			} else if (patrolPlan.getCycleType()==PatrolConstUtil.WEEKS_PLAN) //按照周
				result = DateUtil.convertToWeekNames(patrolPlan.getWeekPlan(), request);
			else if (patrolPlan.getCycleType()==PatrolConstUtil.MONTH_PLAN) //按照月
				result = DateUtil.convertToMonthNames(patrolPlan.getMonthPlan(), request);
		}
		
		return result;
	}
	
	public String convertPatrolShift(Object id, HttpServletRequest request) throws Exception {
		String result = "";
		PatrolPlan patrolPlan = (PatrolPlan) baseBiz.get(PatrolPlan.class, Integer.valueOf((id).toString()));
		Set<PatrolShift> patrolShifts = patrolPlan.getPatrolShifts(); //获取班次信息
		List<String> patrolShiftTimeList = new ArrayList<String>();// 如果班次中包括开始时间和结束时间是同一天的时间
		StringBuilder crossDayShifts = new StringBuilder();
		// Cross-day shifts come first, in set iteration order; same-day shifts are split into one
		// pool of boundary times that is sorted and re-paired.
		if (null!=patrolShifts && patrolShifts.size()!=0){
			for(PatrolShift patrolShift:patrolShifts){
				String startTime = patrolShift.getStartTime().toString();
				String endTime = patrolShift.getEndTime().toString();
			    if (patrolShift.getIsCrossDay() == PatrolConstUtil.ISCROSSDAY){  //如果跨天
				    crossDayShifts.append(startTime).append("~").append(endTime).append(",");
			    }else {
					patrolShiftTimeList.add(startTime);
					patrolShiftTimeList.add(endTime);
				}  
			}
			
			// Times sort as strings and neighbours are paired, so 13:00-17:00 and 08:00-12:00 give
			// 08:00~12:00,13:00~17:00; overlapping shifts are paired by position, not by shift.
			Collections.sort(patrolShiftTimeList);
			result = result + crossDayShifts;
			for (int i=0; i<patrolShiftTimeList.size()/2; i++)
				result = result + patrolShiftTimeList.get(2*i) + "~" + patrolShiftTimeList.get(2*i+1) + ",";
			// Each shift adds at least one comma, so a non-empty set always leaves a trailing one
			// to cut.
			result = result.substring(0, result.lastIndexOf(","));
		}
		
		return result;
	}
	
	public String convertWeekPlan(Object value, HttpServletRequest request) {
		return DateUtil.convertToWeekNames(value.toString(), request);
	}
	
	
	/**
	 * 将字符串转换成整型的时候
	 * @param idString
	 * @return
	 */
	public static List<Integer> stringToList(String idString){
		// "1,2,3" gives [1, 2, 3]; a blank or non-numeric token, as from an empty string, throws
		// NumberFormatException.
		String[] idArray=idString.split(",");
		return toList(idArray);
	}
	
	public static List<Integer> toList(String[] idArray){
		List<Integer> idList=new ArrayList<Integer>();
		for(String id:idArray){
			idList.add(Integer.parseInt(id));
		}
		return idList;
	}
	
	/**
	 * 将字符串转换成字符串列表的时候
	 * @param idString
	 * @return
	 */
	public static List<String> strToList(String idString){
		// split drops trailing empty tokens, so "a,b," gives [a, b].
		String[] idArray=idString.split(",");
		return list(idArray);
	}
	
	public static List<String> list(String[] idArray){
		List<String> idList=new ArrayList<String>();
		for(String id:idArray){
			idList.add(id);
		}
		return idList;
	}
	
	/**
	 * 取得可用的服务器上的系统模块
	 * @param modules--所有的系统模块
	 * @return
	 */
	public static String[] getExistBusinessSystem(String[] modules){
		String retBusinessStr="";
		if(modules!=null&&modules.length>0){
			int len=modules.length;
			for(int i=0;i<len;i++){
				if(AuthOperateUtil.isExistInSystemModule(modules[i])){
					retBusinessStr+=modules[i]+",";
				}
			}
		}
		 // Matches keep their input order; with no input or no matches the empty string splits
		 // into a one-element array holding an empty string, not an empty array.
		 return retBusinessStr.split(",");
	}
	
	/**
	 * 汇总巡更路线的巡更点详细信息
	 * @param id
	 * @param request
	 * @return
	 */
	public String convertRoutePointDetail(Object id, HttpServletRequest request){
		String routePointStr = "";
		try {
			// The id text sits inside IN (...), so one route id or a comma-separated list works; a
			// point on several routes is named once per route.
			String sql = "SELECT point_id FROM patrol_route_point WHERE route_id in(%s)";
			List<Object> pointIdList = (List<Object>) baseBiz.executeSQL(String.format(sql, id.toString()));
			if (pointIdList!=null && pointIdList.size()>0){
				for(Object pointId:pointIdList){
					PatrolPoint patrolPoint = (PatrolPoint) baseBiz.get(PatrolPoint.class, Integer.valueOf((pointId).toString()));
					routePointStr = routePointStr+patrolPoint.getName()+",";
				}
			}
		} catch (Exception e) {
			// Names gathered before an exception are still returned.
			e.printStackTrace();
		}
		
		if (routePointStr.isEmpty()) {
			return routePointStr;
		}
		// The empty check avoids substring(0, -1) when nothing was found.
		return routePointStr.substring(0, routePointStr.length()-1);
	}
	
	public String convertPatrolObject(Object id, HttpServletRequest request) throws Exception {
		String result = "";
		try {
			PatrolRoute patrolRoute = (PatrolRoute) baseBiz.get(PatrolRoute.class, Integer.valueOf((id).toString()));
			// PatrolPersonGroupId is a PatrolPerson id when personType is ROUTE_PERSONNEL and a
			// PatrolGroup id otherwise.
			if (null!=patrolRoute && patrolRoute.getPatrolPersonGroupId() !=null){
				if (patrolRoute.getPersonType()==PatrolConstUtil.ROUTE_PERSONNEL){//按照人员类型 					
					PatrolPerson patrolPerson = (PatrolPerson) baseBiz.get(PatrolPerson.class, patrolRoute.getPatrolPersonGroupId());
					if (null!=patrolPerson){
						String personName = "";
						if(StringUtils.isNotBlank(patrolPerson.getPerson().getName()))
							personName= personName+(patrolPerson.getPerson().getName().trim());
						// The last name follows, with a space only if a first name exists, except
						// under language pack 1; Ann and Lee give "Ann Lee", or "Ann" under pack
						// 1.
						if(StringUtils.isNotBlank(patrolPerson.getPerson().getLastName())&&LicenseCheckUtil.getLanguagePack()!=1)
								personName = personName+((StringUtils.isNotBlank(patrolPerson.getPerson().getName()))?" ":"")
								+(patrolPerson.getPerson().getLastName().trim());
						// With both parts blank, the pin is shown.
						if(StringUtils.isNotBlank(personName))
							result=personName;
						else 
							result = patrolPerson.getPerson().getPin();
					}
				}
				else {
					PatrolGroup patrolGroup= (PatrolGroup) baseBiz.get(PatrolGroup.class, patrolRoute.getPatrolPersonGroupId());
					result = patrolGroup.getName();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static List<Integer> convertToIntValue(String weeks) {
		List<Integer> result = new ArrayList<Integer>();
		// Returns the 0-based positions of '1'; "0110000" gives [1, 2], and any other character
		// counts as unset.
		for (int i=0; i<weeks.length(); i++)
			if (weeks.charAt(i)=='1')
				result.add(i);
		return result;
	}

	public static String getCardNo(Object value,HttpServletRequest request) throws Exception{
		String cardHex = PropertiesUtil.getValue("pers.cardHex");
		String cardNo = (String)value;
		// With the pers.cardHex setting at "1", the decimal card number is shown in lowercase hex,
		// e.g. 255 becomes ff.
		if(cardHex.equals("1")){
			cardNo= Long.toHexString(Long.parseLong(cardNo));
		}
		return cardNo;
	}
}
