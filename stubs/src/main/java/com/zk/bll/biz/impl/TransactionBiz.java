// Stand-in for the host platform: business base of event-log entities.
package com.zk.bll.biz.impl;

import com.zk.bll.biz.ITransactionBiz;
import com.zk.bll.dao.ITransactionDao;
import com.zk.common.biz.generic.BaseBiz;

import java.util.List;

public abstract class TransactionBiz<T, D extends ITransactionDao<T>> extends BaseBiz<T, D> implements ITransactionBiz<T> {

	@Override
	public void deleteAll() {
		dao.deleteAll();
	}

	/** Pin of the person holding the card, or null. */
	public String getPersonByCardNo(String cardNo) {
		if (cardNo == null || cardNo.trim().isEmpty()) {
			return null;
		}
		List<?> pins = dao.find("select p.pin from PersPerson p join p.persCardSet c where c.cardNo = ?", cardNo.trim());
		return pins.isEmpty() ? null : (String) pins.get(0);
	}
}
