/*
 * Gives route-point entities the generic IBaseBiz operations only, with no methods of its own.
 */
package com.zk.patrol.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.patrol.entity.PatrolRoutePoint;

public interface IPatrolRoutePointBiz extends IBaseBiz<PatrolRoutePoint> {
}
