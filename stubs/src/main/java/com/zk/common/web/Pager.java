// Stand-in for the host platform: the extra query parts an action hands to CrudAction.getAll().
package com.zk.common.web;

import java.util.LinkedHashMap;
import java.util.Map;

public class Pager {
	String connectHql = "";
	String joinHql = "";
	String orderBy;
	String orderType;
	Map<String, Object> conditions = new LinkedHashMap<String, Object>();

	/** A where fragment starting with " and ...", appended as given. */
	public void putConnectHql(String hql) {
		connectHql += hql;
	}

	/** A join fragment placed after "from Entity e". */
	public void putJoinTableHql(String hql) {
		joinHql += hql;
	}

	/** An equality condition on a property path of the entity. */
	public void putConditionField(String path, Object value) {
		conditions.put(path, value);
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
