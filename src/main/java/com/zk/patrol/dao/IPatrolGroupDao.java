/*
 * Data access for patrol groups, adding native-SQL reads and removals on the group-to-person link
 * table alongside the generic operations.
 */
package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolGroup;

import java.util.List;

public interface IPatrolGroupDao extends IBaseDao<PatrolGroup> {

	public List<Object> getPersonByGroupId(String patrolGroupId);

	public void deletePersonFromGroup(String personIds);

}
