// Stand-in for the host platform: generic DAO interface of an entity.
package com.zk.common.dao.generic;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface IBaseDao<T> {

	void save(T entity);

	T merge(T entity);

	void delete(T entity);

	T get(Integer id);

	List<T> getAll();

	T findUniqueBy(String propertyName, Object value);

	T findUniqueByProperties(String[] propertyNames, Object[] values);

	List<T> findBy(String propertyName, Object value);

	List<T> findBy(String[] propertyNames, Object[] values);

	List<T> findBy(String propertyName, Object value, String orderBy, boolean isAsc);

	List<T> findIn(String propertyName, Object[] values);

	List find(String hql, Object... values);

	void deleteByIds(String[] ids);

	boolean isExist(T entity);

	void excuteHqlByNamedParams(String hql, String[] paramNames, Object[] values);
}
