package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolGroup;

import java.util.List;

public abstract interface IPatrolGroupDao extends IBaseDao<PatrolGroup> {

	public abstract List<Object> getPersonByGroupId(String patrolGroupId);

	public abstract void deletePersonFromGroup(String personIds);

}
