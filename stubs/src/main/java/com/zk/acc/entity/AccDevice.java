// Stand-in for the host platform: access-control device (entity).
package com.zk.acc.entity;

import com.zk.base.entity.BaseArea;

import java.io.Serializable;

public class AccDevice implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String sn;
	private String alias;
	private String deviceName;
	private String ipAddress;
	private BaseArea baseArea;

	public Integer getId() {
		return id;
	}

	public String getSn() {
		return sn;
	}

	public String getAlias() {
		return alias;
	}
}
