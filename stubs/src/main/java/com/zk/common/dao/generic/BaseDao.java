// Stand-in for the host platform: generic DAO on the Spring-managed Hibernate SessionFactory.
package com.zk.common.dao.generic;

import com.zk.bll.util.GenericUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;

@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
public class BaseDao<T> implements IBaseDao<T> {

	@Autowired
	protected SessionFactory sessionFactory;

	protected Class<T> entityClass;

	public BaseDao() {
		entityClass = (Class<T>) GenericUtil.ClassObject(getClass());
	}

	protected Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	private String from() {
		return "from " + entityClass.getName() + " e";
	}

	private Query query(String hql, Object... values) {
		Query q = getSession().createQuery(hql);
		for (int i = 0; i < values.length; i++) {
			q.setParameter(i, values[i]);
		}
		return q;
	}

	/** " where e.a = ? and e.b is null ..." for the non-null values, which go to params. */
	private String where(String[] names, Object[] values, List<Object> params) {
		StringBuilder sb = new StringBuilder(" where 1=1");
		for (int i = 0; i < names.length; i++) {
			sb.append(" and e.").append(names[i]);
			if (values[i] == null) {
				sb.append(" is null");
			} else {
				sb.append(" = ?");
				params.add(values[i]);
			}
		}
		return sb.toString();
	}

	@Override
	public void save(T entity) {
		getSession().saveOrUpdate(entity);
	}

	@Override
	public T merge(T entity) {
		return (T) getSession().merge(entity);
	}

	@Override
	public void delete(T entity) {
		getSession().delete(entity);
	}

	@Override
	public T get(Integer id) {
		return id == null ? null : getSession().get(entityClass, id);
	}

	@Override
	public List<T> getAll() {
		return query(from()).list();
	}

	@Override
	public T findUniqueBy(String propertyName, Object value) {
		return findUniqueByProperties(new String[] { propertyName }, new Object[] { value });
	}

	@Override
	public T findUniqueByProperties(String[] propertyNames, Object[] values) {
		List<Object> params = new ArrayList<>();
		String hql = from() + where(propertyNames, values, params);
		List<T> list = query(hql, params.toArray()).setMaxResults(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<T> findBy(String propertyName, Object value) {
		return findBy(new String[] { propertyName }, new Object[] { value });
	}

	@Override
	public List<T> findBy(String[] propertyNames, Object[] values) {
		List<Object> params = new ArrayList<>();
		String hql = from() + where(propertyNames, values, params);
		return query(hql, params.toArray()).list();
	}

	@Override
	public List<T> findBy(String propertyName, Object value, String orderBy, boolean isAsc) {
		List<Object> params = new ArrayList<>();
		String hql = from() + where(new String[] { propertyName }, new Object[] { value }, params)
				+ " order by e." + orderBy + (isAsc ? " asc" : " desc");
		return query(hql, params.toArray()).list();
	}

	@Override
	public List<T> findIn(String propertyName, Object[] values) {
		if (values == null || values.length == 0) {
			return new ArrayList<T>();
		}
		return getSession().createQuery(from() + " where e." + propertyName + " in (:vals)")
				.setParameterList("vals", values).list();
	}

	/** HQL with JDBC-style positional ? parameters; rows are entities or scalar projections. */
	@Override
	public List find(String hql, Object... values) {
		return query(hql, values).list();
	}

	protected List<T> findEntity(String hql) {
		return query(hql).list();
	}

	protected List findBySQL(String sql) {
		return getSession().createNativeQuery(sql).list();
	}

	protected void excuteSQL(String sql) {
		getSession().createNativeQuery(sql).executeUpdate();
	}

	protected void excuteHql(String hql) {
		query(hql).executeUpdate();
	}

	protected Criteria createCriteria(Criterion... criterions) {
		Criteria criteria = getSession().createCriteria(entityClass);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		return criteria;
	}

	@Override
	public void deleteByIds(String[] ids) {
		for (String id : ids) {
			if (id != null && !id.trim().isEmpty()) {
				T entity = get(Integer.valueOf(id.trim()));
				if (entity != null) {
					getSession().delete(entity);
				}
			}
		}
	}

	/** Whether another row has the same name as the example (its own id left out). */
	@Override
	public boolean isExist(T entity) {
		ClassMetadata md = sessionFactory.getClassMetadata(entityClass);
		Object name = md.getPropertyValue(entity, "name");
		if (name == null) {
			return false;
		}
		Object id = md.getIdentifier(entity);
		String hql = "select count(*) " + from() + " where e.name = ?" + (id == null ? "" : " and e.id <> ?");
		Number n = (Number) (id == null ? query(hql, name) : query(hql, name, id)).uniqueResult();
		return n.longValue() > 0;
	}

	@Override
	public void excuteHqlByNamedParams(String hql, String[] paramNames, Object[] values) {
		Query q = getSession().createQuery(hql);
		for (int i = 0; i < paramNames.length; i++) {
			if (values[i] instanceof Collection) {
				q.setParameterList(paramNames[i], (Collection) values[i]);
			} else {
				q.setParameter(paramNames[i], values[i]);
			}
		}
		q.executeUpdate();
	}
}
