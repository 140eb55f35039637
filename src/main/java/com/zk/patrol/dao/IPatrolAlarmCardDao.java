/*
 * Data access for PatrolAlarmCard entities, using only the generic operations inherited from
 * IBaseDao.
 */
package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolAlarmCard;

public interface IPatrolAlarmCardDao extends IBaseDao<PatrolAlarmCard> {

}
