package com.zk.patrol.entity;

import com.zk.pers.entity.PersPerson;

import java.io.Serializable;

/**
 * Marks a person's card as an alarm card; the code keeps at most one per person.
 */
public class PatrolAlarmCard implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	//人员
	private PersPerson person = new PersPerson();

	public PatrolAlarmCard() {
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

	/**
	 * May replace the empty PersPerson the field starts with; passing null makes getPerson return
	 * null.
	 */
	public void setPerson(PersPerson person) {
		this.person = person;
	}
}
