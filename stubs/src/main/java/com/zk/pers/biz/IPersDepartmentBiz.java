// Stand-in for the host platform: personnel department service.
package com.zk.pers.biz;

public interface IPersDepartmentBiz {
	String getPersonByDept(String deptIds, String module);
}
