// Stand-in for the host platform: generic transactional business base delegating to its DAO.
package com.zk.common.biz.generic;

import com.zk.common.dao.generic.IBaseDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@SuppressWarnings("rawtypes")
public abstract class BaseBiz<T, D extends IBaseDao<T>> implements IBaseBiz<T> {

	@Autowired
	protected D dao;

	@Override
	public T get(Integer id) {
		return dao.get(id);
	}

	@Override
	public List<T> getAll() {
		return dao.getAll();
	}

	@Override
	public T findUniqueBy(String propertyName, Object value) {
		return dao.findUniqueBy(propertyName, value);
	}

	@Override
	public T findUniqueByProperties(String[] propertyNames, Object[] values) {
		return dao.findUniqueByProperties(propertyNames, values);
	}

	@Override
	public List<T> findBy(String propertyName, Object value) {
		return dao.findBy(propertyName, value);
	}

	public List<T> findBy(String[] propertyNames, Object[] values) {
		return dao.findBy(propertyNames, values);
	}

	@Override
	public List<T> findBy(String propertyName, Object value, String orderBy, boolean isAsc) {
		return dao.findBy(propertyName, value, orderBy, isAsc);
	}

	@Override
	public List<T> findIn(String propertyName, Object[] values) {
		return dao.findIn(propertyName, values);
	}

	@Override
	public List find(String hql, Object... values) {
		return dao.find(hql, values);
	}

	@Override
	public T merge(T entity) {
		return dao.merge(entity);
	}

	@Override
	public void save(T entity) {
		dao.save(entity);
	}

	@Override
	public void save(List<T> entities) {
		for (T entity : entities) {
			dao.save(entity);
		}
	}

	@Override
	public void delete(List<T> entities) {
		for (T entity : entities) {
			dao.delete(entity);
		}
	}

	@Override
	public void deleteByIds(String[] ids) {
		dao.deleteByIds(ids);
	}

	public void deleteById(Integer id) {
		T entity = dao.get(id);
		if (entity != null) {
			dao.delete(entity);
		}
	}

	@Override
	public boolean isExist(T entity) {
		return dao.isExist(entity);
	}
}
