/*
 * Serializable entity for one shift of a patrol plan: a start and end time of day plus a flag
 * telling whether the shift ends on the following day.
 */
package com.zk.patrol.entity;

import java.io.Serializable;
import java.sql.Time;

public class PatrolShift implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private PatrolPlan patrolPlan;
	private Time startTime;
	private Time endTime;
	/**
	 * PatrolRouteDataInit compares this with PatrolConstUtil.ISCROSSDAY; when they match, the end
	 * time is placed on the next calendar day.
	 */
	private Short isCrossDay;

	public PatrolShift() {
	}
	
	/**
	 * Leaves id null; the id is assigned separately, for example through setId.
	 */
	public PatrolShift(PatrolPlan patrolPlan,Time startTime,Time endTime,Short isCrossDay) {
		this.patrolPlan = patrolPlan;
		this.startTime = startTime;
		this.endTime = endTime;
		this.isCrossDay = isCrossDay;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public PatrolPlan getPatrolPlan() {
		return patrolPlan;
	}

	public void setPatrolPlan(PatrolPlan patrolPlan) {
		this.patrolPlan = patrolPlan;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	public Short getIsCrossDay() {
		return isCrossDay;
	}

	public void setIsCrossDay(Short isCrossDay) {
		this.isCrossDay = isCrossDay;
	}
}
