// Stand-in for the host platform: entity-independent business service (bean "baseBiz").
package com.zk.common.biz;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface IBaseBiz {

	Object get(Class<?> entityClass, Integer id);

	List executeSQL(String sql);
}
