// Stand-in for the host platform: access level (entity).
package com.zk.acc.entity;

import java.io.Serializable;

public class AccLevel implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}
}
