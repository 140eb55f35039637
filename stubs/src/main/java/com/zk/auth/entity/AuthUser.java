// Stand-in for the host platform: the signed-in operator (entity).
package com.zk.auth.entity;

import com.zk.pers.entity.PersDepartmentBase;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class AuthUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String username;
	private Boolean isSuperuser = false;
	private Set<PersDepartmentBase> deptSet = new HashSet<PersDepartmentBase>();

	public AuthUser() {
	}

	public AuthUser(String username, Boolean isSuperuser) {
		this.username = username;
		this.isSuperuser = isSuperuser;
	}

	public String getUsername() {
		return username;
	}

	public Boolean getIsSuperuser() {
		return isSuperuser;
	}

	public Set<PersDepartmentBase> getDeptSet() {
		return deptSet;
	}
}
