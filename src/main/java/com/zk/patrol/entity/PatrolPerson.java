/*
 * Serializable entity linking a patrol person to a personnel record and to the patrol groups they
 * belong to.
 */
package com.zk.patrol.entity;

import com.zk.pers.entity.PersPerson;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class PatrolPerson implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	//人员
	private PersPerson person = new PersPerson();
	/**
	 * Starts as an empty set, so callers can add groups without a null check unless the setter is
	 * given null.
	 */
	private Set<PatrolGroup> patrolGroupSet = new HashSet<PatrolGroup>();//巡更人员——组的中间表

	public PatrolPerson() {
	}

	/**
	 * Copies the person's id into this id, so the patrol record shares its key with the personnel
	 * record; a null person throws NullPointerException here.
	 */
	public PatrolPerson(PersPerson person) {
		this.id = person.getId();
		this.person = person;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	public PersPerson getPerson() {
		return person;
	}

	public void setPerson(PersPerson person) {
		this.person = person;
	}

	public Set<PatrolGroup> getPatrolGroupSet() {
		return patrolGroupSet;
	}

	public void setPatrolGroupSet(Set<PatrolGroup> patrolGroupSet) {
		this.patrolGroupSet = patrolGroupSet;
	}
}
