// Stand-in for the host platform: area of devices (entity).
package com.zk.base.entity;

import java.io.Serializable;

public class BaseArea implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
}
