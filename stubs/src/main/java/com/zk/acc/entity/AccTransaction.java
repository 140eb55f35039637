// Stand-in for the host platform: access-control event (plain bean, Gson-serialised, not mapped).
package com.zk.acc.entity;

import java.io.Serializable;
import java.sql.Timestamp;

public class AccTransaction implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cardNo;
	private String pin;
	private String devSn;
	private Integer devId;
	private String devAlias;
	private String areaName;
	private String readerName;
	private Timestamp eventTime;
	private Timestamp createTime;
	private Short verifyModeNo;
	private String verifyModeName;

	public String getCardNo() {
		return cardNo;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getDevSn() {
		return devSn;
	}

	public Integer getDevId() {
		return devId;
	}

	public String getDevAlias() {
		return devAlias;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getReaderName() {
		return readerName;
	}

	public Timestamp getEventTime() {
		return eventTime;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public Short getVerifyModeNo() {
		return verifyModeNo;
	}

	public String getVerifyModeName() {
		return verifyModeName;
	}
}
