/*
 * Holds one patrol record as a flat row. It records when the event happened and when it was
 * stored, the route, point and group it counted for, the status given to the point, and who made
 * it by pin, names and card. It also holds the device with its module, and the verification mode
 * and event numbers. Apart from patrolPointStatus, every setter stores its value as handed in, the
 * other Short codes included.
 */
package com.zk.patrol.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One patrol record made from an access event; route, point, group and device are copied as
 * plain ids and names, so the record survives later edits of them.
 */
public class PatrolTransaction implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	//事件时间
	private Timestamp eventTime;
	//创建时间
	private Timestamp createTime;
	//巡更路线id
	private Integer routeId;
	//巡更路线名称
	private String routeName;
	//巡更点id
	private Integer patrolPointId;
	//巡更点名称
	private String patrolPointName;
	/**
	 * Point status code; the setter keeps the cached Short so == against PatrolConstUtil works.
	 */
	private Short patrolPointStatus;
	//人员编号
	private String pin;
	//姓名
	private String name;
	//姓氏
	private String lastName;
	//卡号
	private String cardNo;
	//区域名称
	private String areaName;
	//设备id
	private Integer devId;
	//设备序列号
	private String devSn;
	//设备名称
	private String devAlias;
	//设备所属模块
	private String devModule;
	//唯一标识
	private String uniqueKey;
	//验证方式编号
	private Short verifyModeNo;
	//验证方式名称
	private String verifyModeName;
	//事件编号
	private Short eventNo;
	//事件点id
	private Integer eventPointId;
	//巡更组id
	private Integer groupId;
	//巡更组名称
	private String groupName;

	/**
	 * Leaves every field null; the record is filled field by field.
	 */
	public PatrolTransaction() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Timestamp getEventTime() {
		return eventTime;
	}

	public void setEventTime(Timestamp eventTime) {
		// The time of the access event itself; createTime is when the record was made, and the
		// record clean-up in the tests ages rows by createTime.
		this.eventTime = eventTime;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Integer getRouteId() {
		return routeId;
	}

	public void setRouteId(Integer routeId) {
		this.routeId = routeId;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public Integer getPatrolPointId() {
		return patrolPointId;
	}

	public void setPatrolPointId(Integer patrolPointId) {
		// The point id and name are copied, and patrolPointStatus says how the event counted at
		// that point.
		this.patrolPointId = patrolPointId;
	}

	public String getPatrolPointName() {
		return patrolPointName;
	}

	public void setPatrolPointName(String patrolPointName) {
		this.patrolPointName = patrolPointName;
	}

	public Short getPatrolPointStatus() {
		return patrolPointStatus;
	}

	public void setPatrolPointStatus(Short patrolPointStatus) {
		// Null stays null. Other codes are re-boxed through Short.valueOf, so a status such as 1,
		// 13 or 14 is the shared instance and == against the constants holds.
		this.patrolPointStatus = patrolPointStatus == null ? null : Short.valueOf(patrolPointStatus.shortValue());
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		// The pin is copied as text, so a record can keep a pin that no person has any more.
		this.pin = pin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public Integer getDevId() {
		return devId;
	}

	public void setDevId(Integer devId) {
		this.devId = devId;
	}

	public String getDevSn() {
		return devSn;
	}

	public void setDevSn(String devSn) {
		this.devSn = devSn;
	}

	public String getDevAlias() {
		return devAlias;
	}

	public void setDevAlias(String devAlias) {
		this.devAlias = devAlias;
	}

	public String getDevModule() {
		return devModule;
	}

	public void setDevModule(String devModule) {
		this.devModule = devModule;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public Short getVerifyModeNo() {
		return verifyModeNo;
	}

	public void setVerifyModeNo(Short verifyModeNo) {
		// Stored as handed in, unlike patrolPointStatus, so it is compared with equals rather than
		// ==.
		this.verifyModeNo = verifyModeNo;
	}

	public String getVerifyModeName() {
		return verifyModeName;
	}

	public void setVerifyModeName(String verifyModeName) {
		this.verifyModeName = verifyModeName;
	}

	public Short getEventNo() {
		return eventNo;
	}

	public void setEventNo(Short eventNo) {
		this.eventNo = eventNo;
	}

	public Integer getEventPointId() {
		return eventPointId;
	}

	public void setEventPointId(Integer eventPointId) {
		this.eventPointId = eventPointId;
	}

	public Integer getGroupId() {
		// Set, together with groupName, to the group whose route the record counted for, as the
		// group-route test of the host calls shows.
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
