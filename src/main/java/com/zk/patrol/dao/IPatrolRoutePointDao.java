/*
 * Data access for route-to-point link entities, using only the inherited generic operations.
 */
package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolRoutePoint;

public interface IPatrolRoutePointDao extends IBaseDao<PatrolRoutePoint> {

}
