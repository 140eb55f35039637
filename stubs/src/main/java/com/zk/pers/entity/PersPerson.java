// Stand-in for the host platform: personnel person (entity).
package com.zk.pers.entity;

import com.zk.acc.entity.AccLevel;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class PersPerson implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String pin;
	private String name;
	private String lastName;
	// 1 = dismissed
	private Short status = 0;
	// 0 = normal person
	private Short personType = 0;
	private PersDepartmentBase dept;
	private Set<PersCard> persCardSet = new HashSet<PersCard>();
	private Set<AccLevel> accLevelSet = new HashSet<AccLevel>();

	public PersPerson() {
	}

	public PersPerson(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public String getPin() {
		return pin;
	}

	public String getName() {
		return name;
	}

	public String getLastName() {
		return lastName;
	}

	public PersDepartmentBase getDept() {
		return dept;
	}

	public Set<PersCard> getPersCardSet() {
		return persCardSet;
	}

	public Set<AccLevel> getAccLevelSet() {
		return accLevelSet;
	}
}
