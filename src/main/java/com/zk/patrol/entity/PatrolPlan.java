/*
 * Holds one patrol plan: a name, a cycle type with the date range, week flags or month flags and
 * day range that belong to it, and the creator and creation time. It also holds its shifts and the
 * routes that use it as two HashSets. These start empty and are handed out and replaced by
 * reference, so editing a returned set edits the plan.
 */
package com.zk.patrol.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A patrol plan with its shifts; cycleType chooses startDate..endDate, weekPlan (7 chars, index 0
 * = Sunday) or monthPlan (12 chars, index 0 = January). cycleType stays null on a new plan, and
 * the setters of cycleType and monthMode keep the cached Short so == against PatrolConstUtil
 * works.
 */
public class PatrolPlan implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	//计划名称
	private String name;
	//循环类型：0日期，1周，2月
	private Short cycleType;
	//开始日期
	private Date startDate;
	//结束日期
	private Date endDate;
	//周计划
	private String weekPlan;
	//月计划
	private String monthPlan;
	//月计划模式：0整月，1固定日期段
	private Short monthMode;
	//月开始日
	private Short monthStartDate;
	//月结束日
	private Short monthEndDate;
	//巡更班次
	private Set<PatrolShift> patrolShifts = new HashSet<PatrolShift>();
	//使用该计划的路线
	private Set<PatrolRoute> patrolRoutes = new HashSet<PatrolRoute>();
	//创建人
	private String createOperator;
	//创建时间
	private Timestamp createTime;

	/**
	 * Leaves every field null except the two empty sets.
	 */
	public PatrolPlan() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Short getCycleType() {
		return cycleType;
	}

	public void setCycleType(Short cycleType) {
		// Null stays null. Other values are re-boxed through Short.valueOf, so the codes 0, 1 and
		// 2 are the shared instances that == comparisons need.
		this.cycleType = cycleType == null ? null : Short.valueOf(cycleType.shortValue());
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getWeekPlan() {
		return weekPlan;
	}

	public void setWeekPlan(String weekPlan) {
		this.weekPlan = weekPlan;
	}

	public String getMonthPlan() {
		return monthPlan;
	}

	public void setMonthPlan(String monthPlan) {
		this.monthPlan = monthPlan;
	}

	public Short getMonthMode() {
		return monthMode;
	}

	public void setMonthMode(Short monthMode) {
		// Normalised the same way as cycleType; monthStartDate and monthEndDate below are stored
		// as given.
		this.monthMode = monthMode == null ? null : Short.valueOf(monthMode.shortValue());
	}

	public Short getMonthStartDate() {
		return monthStartDate;
	}

	public void setMonthStartDate(Short monthStartDate) {
		this.monthStartDate = monthStartDate;
	}

	public Short getMonthEndDate() {
		return monthEndDate;
	}

	public void setMonthEndDate(Short monthEndDate) {
		this.monthEndDate = monthEndDate;
	}

	public Set<PatrolShift> getPatrolShifts() {
		return patrolShifts;
	}

	public void setPatrolShifts(Set<PatrolShift> patrolShifts) {
		// Replaces the set reference itself; the old set is neither cleared nor merged.
		this.patrolShifts = patrolShifts;
	}

	public Set<PatrolRoute> getPatrolRoutes() {
		return patrolRoutes;
	}

	public void setPatrolRoutes(Set<PatrolRoute> patrolRoutes) {
		// Sets only this side: a route placed in this set does not get this plan through
		// PatrolRoute.setPatrolPlan, and setting a route's plan does not add it here.
		this.patrolRoutes = patrolRoutes;
	}

	public String getCreateOperator() {
		return createOperator;
	}

	public void setCreateOperator(String createOperator) {
		this.createOperator = createOperator;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
