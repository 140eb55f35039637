/*
 * Looks up patrol shifts through the shift DAO: it lists the shifts of a plan and tells whether a
 * plan has any shift marked as crossing midnight.
 */
package com.zk.patrol.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.patrol.biz.IPatrolShiftBiz;
import com.zk.patrol.dao.IPatrolShiftDao;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolShift;
import com.zk.patrol.util.PatrolConstUtil;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PatrolShiftBiz extends BaseBiz<PatrolShift,  IPatrolShiftDao>
implements IPatrolShiftBiz {
	
	@Override
	public List<PatrolShift> getPatrolShiftByPlanId(int planId) {
		return dao.getPatrolShiftByPlanId(planId);
	}

	@Override
	public boolean planIsCrossDay(PatrolPlan plan) {
		boolean flag = false;
		String[] propertyNames = {"patrolPlan.id","isCrossDay"};
		Object[] values = {plan.getId(),PatrolConstUtil.ISCROSSDAY};
		// Matches on both the plan id and the cross-day marker; any non-null match means the
		// plan's patrol runs past midnight into the next day.
		PatrolShift shift= findUniqueByProperties(propertyNames,values);
		if(shift != null)
			flag = true;
		return flag;
	}
}
