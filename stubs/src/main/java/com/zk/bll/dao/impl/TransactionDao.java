// Stand-in for the host platform: DAO base of event-log entities.
package com.zk.bll.dao.impl;

import com.zk.bll.dao.ITransactionDao;
import com.zk.common.dao.generic.BaseDao;

public class TransactionDao<T> extends BaseDao<T> implements ITransactionDao<T> {

	@Override
	public void deleteAll() {
		excuteHql("delete from " + entityClass.getName());
	}
}
