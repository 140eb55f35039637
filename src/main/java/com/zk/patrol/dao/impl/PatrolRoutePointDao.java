/*
 * Spring repository for route-to-point links; every operation comes from the generic BaseDao.
 */
package com.zk.patrol.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.patrol.dao.IPatrolRoutePointDao;
import com.zk.patrol.entity.PatrolRoutePoint;

import org.springframework.stereotype.Repository;

@Repository
public class PatrolRoutePointDao extends BaseDao<PatrolRoutePoint> implements IPatrolRoutePointDao {

}
