/*
 * Spring repository for PatrolAlarmCard entities; all behaviour comes from the generic BaseDao.
 */
package com.zk.patrol.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.patrol.dao.IPatrolAlarmCardDao;
import com.zk.patrol.entity.PatrolAlarmCard;

import org.springframework.stereotype.Repository;

@Repository
public class PatrolAlarmCardDao extends BaseDao<PatrolAlarmCard> implements IPatrolAlarmCardDao {

}
