// Stand-in for the host platform: generic business interface of an entity.
package com.zk.common.biz.generic;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface IBaseBiz<T> {

	T get(Integer id);

	List<T> getAll();

	T findUniqueBy(String propertyName, Object value);

	T findUniqueByProperties(String[] propertyNames, Object[] values);

	List<T> findBy(String propertyName, Object value);

	List<T> findBy(String propertyName, Object value, String orderBy, boolean isAsc);

	List<T> findIn(String propertyName, Object[] values);

	List find(String hql, Object... values);

	T merge(T entity);

	void save(T entity);

	void save(List<T> entities);

	void delete(List<T> entities);

	void deleteByIds(String[] ids);

	boolean isExist(T entity);
}
