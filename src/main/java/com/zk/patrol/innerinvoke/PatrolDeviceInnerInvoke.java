/*
 * Keeps patrol devices in step with access-control device changes: an edit re-links the patrol
 * device whose device serial number matches and merges it, and a delete is passed to
 * patrolDeviceBiz.delFail with the same AccDevice.
 */
package com.zk.patrol.innerinvoke;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.innerinvoke.AccDeviceInnerInvokeAbstract;
import com.zk.base.biz.IBaseAreaBiz;
import com.zk.patrol.biz.IPatrolDeviceBiz;
import com.zk.patrol.entity.PatrolDevice;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SuppressWarnings("unchecked")
@Component
public class PatrolDeviceInnerInvoke extends AccDeviceInnerInvokeAbstract {

	@Autowired
	private IPatrolDeviceBiz patrolDeviceBiz;
	@Autowired
	private IBaseAreaBiz baseAreaBiz;
	
	@Override
	public void edit(AccDevice accDevice,Map<String,Object> map) {
		PatrolDevice patrolDevice = patrolDeviceBiz.findUniqueBy("device.sn", accDevice.getSn());
		// With no patrol device for that serial number the edit does nothing.
		if(null != patrolDevice){
			patrolDevice.setDevice(accDevice);
			patrolDeviceBiz.merge(patrolDevice);
		}
	}

	@Override
	public void del(AccDevice entity) {
		patrolDeviceBiz.delFail(entity);
	}

}
