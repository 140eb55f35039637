// Stand-in for the host platform: base of the Struts actions (list query as JSON, standard JSON answers).
package com.zk.common.web;

import com.opensymphony.xwork2.ActionSupport;
import com.zk.bll.util.GenericUtil;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.util.PageUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.query.Query;
import org.hibernate.type.CollectionType;
import org.hibernate.type.EntityType;
import org.hibernate.type.Type;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class CrudAction<T, B extends IBaseBiz<T>> extends ActionSupport implements ServletRequestAware {
	private static final long serialVersionUID = 1L;
	protected HttpServletRequest request;
	protected Class<T> entityClass;
	protected T entity;
	@Autowired
	protected B biz;
	@Autowired
	protected SessionFactory sessionFactory;
	protected Pager pager = new Pager();
	protected String ids;
	protected Integer id;
	protected boolean isExist = true;
	protected String retStr = "200";
	protected String msgStr;
	protected Logger logger = Logger.getLogger(getClass());

	@SuppressWarnings("unchecked")
	public CrudAction() {
		entityClass = (Class<T>) GenericUtil.ClassObject(getClass());
		entity = BeanUtils.instantiateClass(entityClass);
	}

	/**
	 * Writes {"total":n,"rows":[...]} for the bound entity's simple properties (text: like, others: equal), the
	 * request's filter:path parameters (like) and what the action put into the pager; paged by page/rows.
	 */
	public String getAll() {
		SessionFactoryImplementor sfi = sessionFactory.unwrap(SessionFactoryImplementor.class);
		ClassMetadata md = sfi.getClassMetadata(entityClass);
		StringBuilder joins = new StringBuilder(pager.joinHql);
		StringBuilder where = new StringBuilder(" where 1=1");
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (String p : simpleProps(md)) {
			Object v = value(md, entity, p);
			if (v == null || v instanceof String && ((String) v).trim().isEmpty()) {
				continue;
			}
			String n = "p" + params.size();
			where.append(" and e.").append(p).append(v instanceof String ? " like :" : " = :").append(n);
			params.put(n, v instanceof String ? "%" + ((String) v).trim() + "%" : v);
		}
		for (Map.Entry<String, String[]> en : request.getParameterMap().entrySet()) {
			String v = en.getValue().length > 0 ? en.getValue()[0] : null;
			if (en.getKey().startsWith("filter:") && v != null && !v.trim().isEmpty()) {
				String n = "p" + params.size();
				where.append(" and str(").append(path(sfi, md, en.getKey().substring(7), joins)).append(") like :").append(n);
				params.put(n, "%" + v.trim() + "%");
			}
		}
		for (Map.Entry<String, Object> en : pager.conditions.entrySet()) {
			String n = "p" + params.size();
			where.append(" and ").append(path(sfi, md, en.getKey(), joins)).append(" = :").append(n);
			params.put(n, en.getValue());
		}
		where.append(pager.connectHql);
		String from = " from " + md.getEntityName() + " e" + joins + where;
		String orderBy = pager.orderBy != null ? pager.orderBy : md.getIdentifierPropertyName();
		String order = " order by " + (orderBy.contains(".") ? "" : "e.") + orderBy
				+ (pager.orderType != null ? " " + pager.orderType : "");
		Session s = sessionFactory.openSession();
		try {
			s.setDefaultReadOnly(true);
			Query<?> count = s.createQuery("select count(distinct e)" + from);
			Query<?> q = s.createQuery("select distinct e" + from + order);
			for (Map.Entry<String, Object> en : params.entrySet()) {
				count.setParameter(en.getKey(), en.getValue());
				q.setParameter(en.getKey(), en.getValue());
			}
			String rows = request.getParameter("rows");
			if (rows != null && !rows.isEmpty()) {
				String page = request.getParameter("page");
				int size = Integer.parseInt(rows);
				q.setFirstResult(((page == null || page.isEmpty() ? 1 : Integer.parseInt(page)) - 1) * size);
				q.setMaxResults(size);
			}
			JSONArray list = new JSONArray();
			for (Object o : q.list()) {
				list.put(row(sfi, md, o));
			}
			JSONObject json = new JSONObject();
			json.put("total", count.uniqueResult());
			json.put("rows", list);
			printWriter(json);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} finally {
			s.close();
		}
		return null;
	}

	/** The HQL expression of a property path from alias e; a collection on the way is joined once, aliased by its name. */
	private static String path(SessionFactoryImplementor sfi, ClassMetadata md, String path, StringBuilder joins) {
		String[] segs = path.split("\\.");
		String expr = "e";
		for (int i = 0; i < segs.length - 1; i++) {
			Type t = md == null ? null : md.getPropertyType(segs[i]);
			expr += "." + segs[i];
			md = null;
			if (t instanceof CollectionType) {
				if (!(" " + joins + " ").contains(" " + segs[i] + " ")) {
					joins.append(" left join ").append(expr).append(" ").append(segs[i]);
				}
				expr = segs[i];
				t = ((CollectionType) t).getElementType(sfi);
			}
			if (t instanceof EntityType) {
				md = sfi.getClassMetadata(((EntityType) t).getAssociatedEntityName());
			}
		}
		return expr + "." + segs[segs.length - 1];
	}

	/** One list row: the simple properties, and those of each many-to-one association as "assoc.prop". */
	private static JSONObject row(SessionFactoryImplementor sfi, ClassMetadata md, Object o) throws JSONException {
		JSONObject row = new JSONObject();
		for (String p : simpleProps(md)) {
			row.put(p, format(value(md, o, p)));
		}
		for (String p : md.getPropertyNames()) {
			Type t = md.getPropertyType(p);
			Object v = t.isEntityType() ? Hibernate.unproxy(md.getPropertyValue(o, p)) : null;
			if (v != null) {
				ClassMetadata am = sfi.getClassMetadata(((EntityType) t).getAssociatedEntityName());
				for (String ap : simpleProps(am)) {
					row.put(p + "." + ap, format(value(am, v, ap)));
				}
			}
		}
		return row;
	}

	/** The id and the properties that are neither associations nor components. */
	static List<String> simpleProps(ClassMetadata md) {
		List<String> props = new ArrayList<String>();
		props.add(md.getIdentifierPropertyName());
		for (String p : md.getPropertyNames()) {
			Type t = md.getPropertyType(p);
			if (!t.isAssociationType() && !t.isComponentType()) {
				props.add(p);
			}
		}
		return props;
	}

	/** A property value read the way Hibernate reads it (field or getter, as mapped). */
	@SuppressWarnings("deprecation")
	static Object value(ClassMetadata md, Object o, String p) {
		return p.equals(md.getIdentifierPropertyName()) ? md.getIdentifier(o) : md.getPropertyValue(o, p);
	}

	private static Object format(Object v) {
		if (v instanceof java.sql.Date || v instanceof java.sql.Time) {
			return v.toString();
		}
		return v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v) : v;
	}

	static void write(HttpServletResponse res, Object o) {
		res.setContentType("application/json;charset=UTF-8");
		try {
			// as the host does, ${key}s in what the module writes are resolved from the messages
			res.getWriter().write(PageUtil.i18n(String.valueOf(o)));
			res.getWriter().flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject retResult(String ret, String msg) {
		try {
			return new JSONObject().put("ret", ret).put("msg", msg == null ? "" : PageUtil.i18n(msg));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	protected void printWriter(Object o) {
		write(ServletActionContext.getResponse(), o);
	}

	protected void writerRetResult(String ret, String msg) {
		printWriter(retResult(ret, msg));
	}

	protected void writerRetResult(boolean b) {
		printWriter(b);
	}

	protected void writerRetData(String ret, String msg, Object data) {
		try {
			printWriter(retResult(ret, msg).put("data", data));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public T getEntity() {
		return entity;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public void setServletRequest(HttpServletRequest request) {
		this.request = request;
	}
}
