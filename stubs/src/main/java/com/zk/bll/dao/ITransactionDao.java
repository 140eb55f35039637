// Stand-in for the host platform: DAO interface of event-log entities.
package com.zk.bll.dao;

import com.zk.common.dao.generic.IBaseDao;

public interface ITransactionDao<T> extends IBaseDao<T> {

	void deleteAll();
}
