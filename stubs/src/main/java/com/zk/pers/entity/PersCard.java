// Stand-in for the host platform: a person's card (entity).
package com.zk.pers.entity;

import java.io.Serializable;

public class PersCard implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String cardNo;
	// 1 = valid
	private Short cardState = 1;

	public String getCardNo() {
		return cardNo;
	}
}
