// Stand-in for the host platform: access-control API answering from acc_device, acc_door, acc_reader and base_area.
package com.zk.acc.resources.api;

import com.zk.api.resource.IAccResourceApi;
import com.zk.base.util.BaseStringUtil;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("accResourceApi")
@Transactional(readOnly = true)
public class AccResourceApi implements IAccResourceApi {
	@Autowired
	private SessionFactory sessionFactory;

	/** Devices whose name, alias or sn contains devName (all when blank). */
	@Override
	public JSONObject getDevInfoByDevName(String devName, String attributes) {
		return data(query("from AccDevice d where lower(d.deviceName) like :n or lower(d.alias) like :n"
				+ " or lower(d.sn) like :n order by d.id")
				.setParameter("n", "%" + StringUtils.defaultString(devName).toLowerCase() + "%").list(), attributes);
	}

	/** Readers of the doors of the devices with these sns, except the readers with these ids. */
	@Override
	public JSONObject getReaderByDevSN(List<String> devSns, List<Integer> readerIds, String readerAttributes) {
		return data(query("from AccReader r where r.door.device.sn in (:sns) and r.id not in (:ids)"
				+ " order by r.door.device.id, r.readerNo")
				.setParameterList("sns", devSns).setParameterList("ids", readerIds).list(), readerAttributes);
	}

	/** Readers with these comma-separated ids. */
	@Override
	public JSONObject getReaderInfoByReaderId(String readerIds, String attributes) {
		List<Integer> ids = BaseStringUtil.stringToList(readerIds);
		if (ids.isEmpty()) {
			return data(Collections.emptyList(), attributes);
		}
		return data(query("from AccReader r where r.id in (:ids) order by r.id").setParameterList("ids", ids).list(),
				attributes);
	}

	private Query<?> query(String hql) {
		return sessionFactory.getCurrentSession().createQuery(hql);
	}

	/**
	 * {"data":[{..}]}, one object per row holding the comma-separated attribute paths; a dotted path
	 * becomes a camel-case key ("baseArea.id" -> "baseAreaId"), a missing value JSON null.
	 */
	static JSONObject data(List<?> rows, String attributes) {
		try {
			JSONArray array = new JSONArray();
			for (Object row : rows) {
				JSONObject obj = new JSONObject();
				for (String path : attributes.split(",")) {
					Object value = row;
					String key = "";
					for (String name : path.trim().split("\\.")) {
						key += key.isEmpty() ? name : StringUtils.capitalize(name);
						if (value != null) {
							Field field = value.getClass().getDeclaredField(name);
							field.setAccessible(true);
							value = field.get(value);
						}
					}
					obj.put(key, value == null ? JSONObject.NULL : value);
				}
				array.put(obj);
			}
			return new JSONObject().put("data", array);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
