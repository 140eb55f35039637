/*
 * Data access for patrol points: tags already used on a device, route points referencing given
 * points, access-control reader ids matching tags, and the total point count.
 */
package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolPoint;
import com.zk.patrol.entity.PatrolRoutePoint;

import java.util.List;

public interface IPatrolPointDao extends IBaseDao<PatrolPoint> {

	public List<String> getPatrolReaderArray(String devId, String patrolTag);

	public List<PatrolRoutePoint> isPatrolPointUsed(String ids);

	public List<Object> getReaderIdByPatrolTag(int accDevId, String patrolTags);

	public long getPointCount();

}
