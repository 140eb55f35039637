/*
 * Reports the patrol module's license status: it is always enabled, identifies itself as
 * SystemModule.PAT, and takes its controlled count from the patrol point count that
 * patrolPointLicenseBiz returns on each call.
 */
package com.zk.patrol.license;

import com.zk.common.guard.annotation.InmutableClassSign;
import com.zk.common.guard.auth.IModuleAuthDefault;
import com.zk.common.guard.license.bean.SystemModule;
import com.zk.patrol.biz.IPatrolPointLicenseBiz;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@InmutableClassSign(module = "patrol")
public class PatrolModuleAuthCheck implements IModuleAuthDefault{
	
	@Autowired
	private IPatrolPointLicenseBiz patrolPointLicenseBiz;
	
	@Override
	public boolean enable() {
		return true;
	}

	@Override
	public SystemModule module() {
		return SystemModule.PAT;
	}

	@Override
	public int controlCount() {
		return patrolPointLicenseBiz.getPatrolPointCount();
	}

}
