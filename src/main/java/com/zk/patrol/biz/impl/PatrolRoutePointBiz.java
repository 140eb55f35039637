/*
 * Service for route-point records; all of its behaviour is inherited from BaseBiz for
 * PatrolRoutePoint and its DAO.
 */
package com.zk.patrol.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.patrol.biz.IPatrolRoutePointBiz;
import com.zk.patrol.dao.IPatrolRoutePointDao;
import com.zk.patrol.entity.PatrolRoutePoint;

import org.springframework.stereotype.Service;

@Service
public class PatrolRoutePointBiz extends BaseBiz<PatrolRoutePoint, IPatrolRoutePointDao> implements
        IPatrolRoutePointBiz {
}
