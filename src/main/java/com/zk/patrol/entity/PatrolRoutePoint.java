/*
 * Links one patrol point to one route with the interval and deviation minutes for that point, plus
 * a status kept beside the route's own.
 */
package com.zk.patrol.entity;

import java.io.Serializable;

/**
 * One point of a route; rows are read in id order, which is the order the points were saved.
 */
public class PatrolRoutePoint implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	//巡更路线
	private PatrolRoute patrolRoute;
	//巡更点
	private PatrolPoint patrolPoint;
	//间隔时间（分钟）
	private Short intervalTime;
	//偏差时间（分钟）
	private Short deviationTime;
	//状态（取自路线）
	private Short status;

	public PatrolRoutePoint() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public PatrolRoute getPatrolRoute() {
		return patrolRoute;
	}

	public void setPatrolRoute(PatrolRoute patrolRoute) {
		// Leaves status untouched; the caller copies it from the route.
		this.patrolRoute = patrolRoute;
	}

	public PatrolPoint getPatrolPoint() {
		return patrolPoint;
	}

	public void setPatrolPoint(PatrolPoint patrolPoint) {
		this.patrolPoint = patrolPoint;
	}

	public Short getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(Short intervalTime) {
		this.intervalTime = intervalTime;
	}

	public Short getDeviationTime() {
		return deviationTime;
	}

	public void setDeviationTime(Short deviationTime) {
		this.deviationTime = deviationTime;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		// Nothing here reads the route, so this copy of the route's status keeps its value until
		// it is written again when the route changes.
		this.status = status;
	}
}
