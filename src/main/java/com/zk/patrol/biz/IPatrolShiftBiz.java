package com.zk.patrol.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolShift;

import java.util.List;

/**
 * Business contract for patrol shifts within a plan.
 */
public interface IPatrolShiftBiz extends IBaseBiz<PatrolShift>{

	/**
	 * <根据计划ID获取巡更班次>
	 * @param planId
	 * @return
	 */
	public List<PatrolShift> getPatrolShiftByPlanId(int planId);

	/**
	 * <判断计划的巡更班次是否跨天>
	 * @param plan							计划对象
	 * @return
	 */
	public boolean planIsCrossDay(PatrolPlan plan);
}
