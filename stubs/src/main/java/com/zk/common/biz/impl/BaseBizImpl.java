// Stand-in for the host platform: the "baseBiz" bean (any entity by id, native SQL).
package com.zk.common.biz.impl;

import com.zk.common.biz.IBaseBiz;

import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("baseBiz")
@Transactional
@SuppressWarnings("rawtypes")
public class BaseBizImpl implements IBaseBiz {

	@Autowired
	private SessionFactory sessionFactory;

	@Override
	public Object get(Class<?> entityClass, Integer id) {
		return id == null ? null : sessionFactory.getCurrentSession().get(entityClass, id);
	}

	@Override
	public List executeSQL(String sql) {
		return sessionFactory.getCurrentSession().createNativeQuery(sql).list();
	}
}
