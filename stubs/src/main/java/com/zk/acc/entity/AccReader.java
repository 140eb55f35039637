// Stand-in for the host platform: reader of an access-control door (entity).
package com.zk.acc.entity;

import java.io.Serializable;

public class AccReader implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private Short readerNo;
	private AccDoor door;
}
