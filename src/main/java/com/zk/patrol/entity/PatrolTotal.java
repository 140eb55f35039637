/*
 * Serializable holder for one row of patrol statistics. A row has a tally type and date, the
 * dimension it is grouped by (person name, pin, card number, route or plan), and counters for
 * expected, actual, missed, wrong, timed-out and unpatrolled patrols. It also holds one text field
 * of patrol persons. The class has only getters and setters and computes none of these values.
 */
package com.zk.patrol.entity;

import java.io.Serializable;
import java.util.Date;

public class PatrolTotal implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts null, including the Short counters, so a caller must check a counter
	 * before unboxing it; a Short holds at most 32767.
	 */
	private Integer id;
	private Short totalType;
	private Date totalDate;

	//统计维度值
	private String name;//姓名
	/**
	 * pin and cardNo are kept as strings, so any leading zeros are preserved exactly as stored.
	 */
	private String pin;//人员编号

	private String cardNo;//卡号

	//巡更路线
	private String routeName;

	//巡更计划
	private String planName;
	
	//应巡更次数
	private Short shouldPatrolTimes;
	//实巡更次数
	private Short realPatrolTimes;
	//漏巡更次数
	private Short lackPatrolTimes;
	//错巡更统计
	private Short wrongPatrolTimes;
	
	//超时巡逻次数
	private Short timeOutTimes;
	//未巡
	private Short absencePatrolTimes;

	//巡更人员
	private String patrolPersons;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Short getTotalType() {
		return totalType;
	}
	public void setTotalType(Short totalType) {
		this.totalType = totalType;
	}
	public Date getTotalDate() {
		return totalDate;
	}
	public void setTotalDate(Date totalDate) {
		this.totalDate = totalDate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public Short getShouldPatrolTimes() {
		return shouldPatrolTimes;
	}
	public void setShouldPatrolTimes(Short shouldPatrolTimes) {
		this.shouldPatrolTimes = shouldPatrolTimes;
	}
	public Short getRealPatrolTimes() {
		return realPatrolTimes;
	}
	public void setRealPatrolTimes(Short realPatrolTimes) {
		this.realPatrolTimes = realPatrolTimes;
	}
	public Short getLackPatrolTimes() {
		return lackPatrolTimes;
	}
	public void setLackPatrolTimes(Short lackPatrolTimes) {
		this.lackPatrolTimes = lackPatrolTimes;
	}

	public Short getWrongPatrolTimes() {
		return wrongPatrolTimes;
	}
	public void setWrongPatrolTimes(Short wrongPatrolTimes) {
		this.wrongPatrolTimes = wrongPatrolTimes;
	}
	public Short getTimeOutTimes() {
		return timeOutTimes;
	}
	public void setTimeOutTimes(Short timeOutTimes) {
		this.timeOutTimes = timeOutTimes;
	}
	public Short getAbsencePatrolTimes() {
		return absencePatrolTimes;
	}
	public void setAbsencePatrolTimes(Short absencePatrolTimes) {
		this.absencePatrolTimes = absencePatrolTimes;
	}

	/**
	 * Holds the patrol persons as a single string rather than a collection; any joining or
	 * splitting is left to whoever fills or reads it.
	 */
	public String getPatrolPersons() {
		return patrolPersons;
	}

	public void setPatrolPersons(String patrolPersons) {
		this.patrolPersons = patrolPersons;
	}
}
