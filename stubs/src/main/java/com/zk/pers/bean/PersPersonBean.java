// Stand-in for the host platform: a person's edit form (access-level changes) for IPersPersonBiz.editPerson.
package com.zk.pers.bean;

import com.zk.pers.entity.PersPerson;

public class PersPersonBean {
	private Integer id;
	private Integer deptId;
	private String cardNo;
	private String accOriginAccLevelIds;
	private String accAddAccLevelIds;
	private String accDelAccLevelIds;
	private boolean accIsSetValidTime;

	public PersPersonBean(PersPerson person) {
		this.id = person.getId();
	}

	public Integer getId() {
		return id;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setAccOriginAccLevelIds(String accOriginAccLevelIds) {
		this.accOriginAccLevelIds = accOriginAccLevelIds;
	}

	public String getAccAddAccLevelIds() {
		return accAddAccLevelIds;
	}

	public void setAccAddAccLevelIds(String accAddAccLevelIds) {
		this.accAddAccLevelIds = accAddAccLevelIds;
	}

	public String getAccDelAccLevelIds() {
		return accDelAccLevelIds;
	}

	public void setAccDelAccLevelIds(String accDelAccLevelIds) {
		this.accDelAccLevelIds = accDelAccLevelIds;
	}

	public void setAccIsSetValidTime(boolean accIsSetValidTime) {
		this.accIsSetValidTime = accIsSetValidTime;
	}
}
