package com.zk.patrol.entity;

import com.zk.acc.entity.AccDevice;

import java.io.Serializable;

/**
 * A device chosen for patrol; device is the access device for module "acc" and null for other
 * modules.
 */
public class PatrolDevice implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	//所属模块
	private String module;
	//门禁设备
	private AccDevice device;

	public PatrolDevice() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public AccDevice getDevice() {
		return device;
	}

	/**
	 * Leave this null for any module but "acc". getDevice then returns null, so read module before
	 * using it.
	 */
	public void setDevice(AccDevice device) {
		this.device = device;
	}
}
