/*
 * Data access for patrol shifts, adding a lookup of one plan's shifts in a fixed order.
 */
package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolShift;

import java.util.List;

public interface IPatrolShiftDao extends IBaseDao<PatrolShift> {
	/**
	 * 按计划ID，获取计划班次
	 * 
	 * @param planId
	 * @return List<PatrolShift>
	 */
	public List<PatrolShift> getPatrolShiftByPlanId(int planId);
}
