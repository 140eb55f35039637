// Stand-in for the host platform: business interface of event-log entities.
package com.zk.bll.biz;

import com.zk.common.biz.generic.IBaseBiz;

public interface ITransactionBiz<T> extends IBaseBiz<T> {

	void deleteAll();
}
