/*
 * Holds the shared numeric and string codes for patrol plans, routes, shifts, groups and point
 * statuses, plus format templates for plan keys. The save thread compares entity fields against
 * ISCROSSDAY, the cycle types and ROUTE_GROUP, and falls back to NORMAL_PATROL, so a change to one
 * of these values changes how stored fields are read.
 */
package com.zk.patrol.util;

public class PatrolConstUtil {
	// 巡更计划
	// 循环类型
	public static final Short DATE_PLAN = 0;
	
	public static final Short WEEKS_PLAN= 1;//按周
	
	public static final Short MONTH_PLAN = 2;
	
	/**
	 * MONTH_PLAN_DAILY and MONTH_PLAN_REGULAR reuse the values 0 and 1 of DATE_PLAN and
	 * WEEKS_PLAN, so a bare number does not tell which set it belongs to.
	 */
	public static final Short MONTH_PLAN_DAILY = 0;
	
	public static final Short MONTH_PLAN_REGULAR = 1;
	// 按日生效
	public static final String DATE_PLAN_DATE = "00";
	// 按周生效
	public static final String DATE_PLAN_WEEK = "01";
	// 按周排班，按周生效
	public static final String WEEKS_PLAN_WEEK = "10";
	// 按周排班，按月生效
	public static final String WEEKS_PLAN_MONTH = "11";
	// 按月排班，按天生效
	public static final String MONTH_PLAN_MONTH = "20";
	// 按月排班，按周生效
	public static final String MONTH_PLAN_WEEK = "21";
	// 计划启用
	public static final String PATROL_PLAN_ENABLE = "22";
	
	//计划人员循环
	//按人员循环
	public static final String ROUTE_PLAN_PERSONNEL = "30";
	//按组循环
	public static final String ROUTE_PLAN_GROUP = "31";
	
	//路线的状态 0:进行中  1:已过期   2:禁用   3：启用
	public static final Short ROUTE_STATUS_ONGOING = 0;
	public static final Short ROUTE_STATUS_EXPIRED = 1;
	public static final Short ROUTE_STATUS_DISABLE = 2;
	public static final Short ROUTE_STATUS_ENABLE = 3;
	
	//顺序或者无序  0有序，1任意顺序，2第一个不能改变，3最后一个不能改变，4首尾不能改变
	public static final Short ORDER = 0;
	public static final Short ALL_DISORDER = 1;
	public static final Short FIRST_DISORDER = 2;
	public static final Short LAST_DISORDER = 3;
	public static final Short FIRSTLAST_DISORDERLY = 4;
	
	//路线指定人员或组  0：人员  1：组
	public static final Short ROUTE_PERSONNEL = 0;
	public static final Short ROUTE_GROUP = 1;
	
	//是否跨天 0，不是  1， 是
	public static final Short ISCROSSDAY = 1;
	
	//组模式  任意一人巡点、需所有人巡点
	public static final Short PATROLMODEANY = 0;
	public static final Short PATROLMODEALL = 1;
	
	//点巡更状态 1正常 11未巡更 12超时未巡更 13错误路线 14超时巡更 15无效巡更卡 	16漏点巡更 27其他
	public final static Short NORMAL_PATROL = 1;
	public final static Short NO_PATROL = 11;
	public final static Short MISS_PATROL = 16;
	public final static Short WRONG_PATROL_ROUTE = 13;
	public final static Short OVERTIME_PATROL = 14;
	public final static Short INVALID_PATROL_CARD = 15;
	public final static Short OVERTIME_NO_PATROL = 12;
	public final static Short OTHER_EVENT = 27;
	//人员巡点缺勤记录
	public final static Short ABSENCE = 30;
	
	/**
	 * Each %s is a placeholder filled in order: two values here, four in PATROL_PLAN_DATEORWEEK
	 * and six in PATROL_PLAN_MONTH.
	 */
	public static final String PATROL_PLAN = "PATROL_PLAN_%s_%s";
	public static final String PATROL_PLAN_TYPE_DATE = "PATROL_PLAN_TYPE_DATE";
	public static final String PATROL_PLAN_TYPE_WEEK = "PATROL_PLAN_TYPE_WEEK";
	public static final String PATROL_PLAN_TYPE_MONTH = "PATROL_PLAN_TYPE_MONTH";
	public static final String PATROL_PLAN_ROUTE = "PATROL_PLAN_ROUTE";
	
	/**
	 * Listed in the same order as the cycle type values 0, 1 and 2; the array is public and not
	 * final, so any caller can change its contents.
	 */
	public static String[] PLANTYPE_KEY = {PATROL_PLAN_TYPE_DATE, PATROL_PLAN_TYPE_WEEK, PATROL_PLAN_TYPE_MONTH};
	
	public static final String PATROL_PLAN_DATEORWEEK = "PATROL_PLAN_%s_%s_%s_%s";
	public static final String PATROL_PLAN_MONTH  = "PATROL_PLAN_%s_%s_%s_%s_%s_%s";
}
