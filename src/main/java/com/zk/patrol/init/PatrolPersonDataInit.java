/*
 * Startup data hook that copies personnel records into the patrol module through IPatrolPersonBiz.
 * The copy runs only when the system.addModule property contains "patrol". It returns no rows of
 * its own.
 */
package com.zk.patrol.init;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.patrol.biz.IPatrolPersonBiz;
import com.zk.patrol.entity.PatrolPerson;

import java.util.List;

/**
 * 巡更数据初始化(人员复制)
 */
public class PatrolPersonDataInit implements InitDBDataRunnable {

	//巡更人员业务逻辑接口
	private IPatrolPersonBiz patrolPersonBiz = (IPatrolPersonBiz) ApplicationContextUtil
			.getBean(IPatrolPersonBiz.class);

	@Override
	public List<PatrolPerson> getInitDBData() {
		// contains is a substring test, so any module list whose text includes patrol triggers the
		// copy.
		String modules = PropertiesUtil.getValue("system.addModule");
		//检查是否启用巡更模块
		if (modules.contains("patrol")) {
			//人员数据复制到巡更模块
			patrolPersonBiz.copyPersPersonToPatrol();
		}
		// Returns null because the work is done as a side effect, not through the returned list.
		return null;
	}

	@Override
	public int getInitOrder() {
		return 999;
	}

}
