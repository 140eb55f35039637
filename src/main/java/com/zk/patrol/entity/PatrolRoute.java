/*
 * Holds a patrol route: its plan, who patrols it, its point order rule, its status, the deviation,
 * timeout and round-minute settings, and the creator and creation time. The setters of personType,
 * orderType and status normalise their codes, while the minute settings are stored as handed in.
 */
package com.zk.patrol.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A patrol route; patrolPersonGroupId is a person id when personType is ROUTE_PERSONNEL and a
 * PatrolGroup id when it is ROUTE_GROUP. The setters of the Short codes keep the cached Short
 * instance, because callers compare them with == against PatrolConstUtil.
 */
public class PatrolRoute implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	//路线名称
	private String name;
	//巡更计划
	private PatrolPlan patrolPlan;
	//巡更对象类型：0人员，1组
	private Short personType;
	//巡更人员id或组id
	private Integer patrolPersonGroupId;
	//巡更顺序
	private Short orderType;
	//状态
	private Short status;
	//偏差时间（分钟）
	private Short deviationTime;
	//超时时间（分钟）
	private Short timeout;
	//整点分钟数
	private Short roundMinute;
	//创建人
	private String createOperator;
	//创建时间
	private Timestamp createTime;

	public PatrolRoute() {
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

	public PatrolPlan getPatrolPlan() {
		return patrolPlan;
	}

	public void setPatrolPlan(PatrolPlan patrolPlan) {
		// Sets only the route side and leaves the plan's patrolRoutes set unchanged, so a link
		// made in memory needs both sides set.
		this.patrolPlan = patrolPlan;
	}

	public Short getPersonType() {
		return personType;
	}

	public void setPersonType(Short personType) {
		// Null stays null. Other values come back as the shared Short for -128..127, so checks
		// against ROUTE_PERSONNEL and ROUTE_GROUP with == hold.
		this.personType = personType == null ? null : Short.valueOf(personType.shortValue());
	}

	public Integer getPatrolPersonGroupId() {
		return patrolPersonGroupId;
	}

	public void setPatrolPersonGroupId(Integer patrolPersonGroupId) {
		this.patrolPersonGroupId = patrolPersonGroupId;
	}

	public Short getOrderType() {
		return orderType;
	}

	public void setOrderType(Short orderType) {
		this.orderType = orderType == null ? null : Short.valueOf(orderType.shortValue());
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		// Normalised like personType, unlike PatrolGroup's status, whose setter stores the value
		// as given.
		this.status = status == null ? null : Short.valueOf(status.shortValue());
	}

	public Short getDeviationTime() {
		return deviationTime;
	}

	public void setDeviationTime(Short deviationTime) {
		// Minutes, like timeout and roundMinute below; none of the three is checked here for range
		// or sign.
		this.deviationTime = deviationTime;
	}

	public Short getTimeout() {
		return timeout;
	}

	public void setTimeout(Short timeout) {
		this.timeout = timeout;
	}

	public Short getRoundMinute() {
		return roundMinute;
	}

	public void setRoundMinute(Short roundMinute) {
		this.roundMinute = roundMinute;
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
