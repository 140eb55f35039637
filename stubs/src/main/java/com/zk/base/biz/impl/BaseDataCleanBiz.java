// Stand-in for the host platform: scheduled clean-up of old rows of a module's tables.
package com.zk.base.biz.impl;

import java.sql.Timestamp;
import java.util.Calendar;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("baseDataCleanBiz")
@Transactional
public class BaseDataCleanBiz {

	@Autowired
	private SessionFactory sessionFactory;

	/** Deletes the rows of tableName whose timeColumn is older than keptMonth months. */
	public void execute(String tableName, String timeColumn, String keptMonth) {
		if (!tableName.matches("\\w+") || !timeColumn.matches("\\w+")) {
			throw new IllegalArgumentException("bad table or column: " + tableName + "." + timeColumn);
		}
		Calendar limit = Calendar.getInstance();
		limit.add(Calendar.MONTH, -Integer.parseInt(keptMonth.trim()));
		sessionFactory.getCurrentSession()
				.createNativeQuery("delete from " + tableName + " where " + timeColumn + " < :limit")
				.setParameter("limit", new Timestamp(limit.getTimeInMillis()))
				.executeUpdate();
	}
}
