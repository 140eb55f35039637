// Stand-in for the host platform: door of an access-control device (entity).
package com.zk.acc.entity;

import java.io.Serializable;

public class AccDoor implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private AccDevice device;
}
