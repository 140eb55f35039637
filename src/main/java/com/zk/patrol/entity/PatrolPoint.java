package com.zk.patrol.entity;

import java.io.Serializable;

/**
 * A checkpoint: one reader of a patrol device; patrolTag holds the reader number as text and
 * patrolTagName the reader name.
 */
public class PatrolPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	//巡更点名称
	private String name;
	//读头编号
	private String patrolTag;
	//读头名称
	private String patrolTagName;
	//门禁权限组id
	private Integer levelId;
	//巡更设备
	private PatrolDevice patrolDevice;

	public PatrolPoint() {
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

	public String getPatrolTag() {
		return patrolTag;
	}

	public void setPatrolTag(String patrolTag) {
		this.patrolTag = patrolTag;
	}

	public String getPatrolTagName() {
		return patrolTagName;
	}

	/**
	 * Holds the reader name that an access event carries as readerName. In the tests, tag 1 on
	 * device SN<pin> is named "SN<pin>-1".
	 */
	public void setPatrolTagName(String patrolTagName) {
		this.patrolTagName = patrolTagName;
	}

	public Integer getLevelId() {
		return levelId;
	}

	/**
	 * Access level of the point. It stays null until one is set, and routeBiz.assignLevel hands
	 * these levels to a person.
	 */
	public void setLevelId(Integer levelId) {
		this.levelId = levelId;
	}

	public PatrolDevice getPatrolDevice() {
		return patrolDevice;
	}

	public void setPatrolDevice(PatrolDevice patrolDevice) {
		this.patrolDevice = patrolDevice;
	}
}
