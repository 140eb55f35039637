/*
 * Holds a patrol group's name, remark, patrol mode, status, creator and creation time, together
 * with the set of its patrol persons. Every field goes through a plain getter and setter, and
 * setPatrolMode is the only setter that normalises what it stores.
 */
package com.zk.patrol.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

/**
 * A named set of patrol persons; a route refers to it only by id (PatrolRoute.patrolPersonGroupId).
 */
public class PatrolGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	//组名称
	private String name;
	//备注
	private String remark;
	/**
	 * PATROLMODEANY or PATROLMODEALL; the setter keeps the cached Short so == against
	 * PatrolConstUtil works.
	 */
	private Short patrolMode;
	//状态
	private Short status;
	//创建人
	private String createOperator;
	//创建时间
	private Timestamp createTime;
	/**
	 * Starts empty rather than null, so a new group can be filled through getPatrolPersonSet().add
	 * without calling the setter.
	 */
	private Set<PatrolPerson> patrolPersonSet = new HashSet<PatrolPerson>();//巡更人员——组的中间表

	public PatrolGroup() {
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Short getPatrolMode() {
		return patrolMode;
	}

	public void setPatrolMode(Short patrolMode) {
		// Null stays null. Any other value is re-boxed with Short.valueOf, which returns the
		// shared instance for -128..127, so a mode passed as new Short((short) 1) still matches
		// the constant with ==.
		this.patrolMode = patrolMode == null ? null : Short.valueOf(patrolMode.shortValue());
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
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

	public Set<PatrolPerson> getPatrolPersonSet() {
		return patrolPersonSet;
	}

	public void setPatrolPersonSet(Set<PatrolPerson> patrolPersonSet) {
		this.patrolPersonSet = patrolPersonSet;
	}
}
