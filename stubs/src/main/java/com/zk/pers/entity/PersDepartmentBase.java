// Stand-in for the host platform: personnel department (entity).
package com.zk.pers.entity;

import java.io.Serializable;

public class PersDepartmentBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}
}
