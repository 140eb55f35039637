/*
 * Data access for patrol devices, adding a list of devices outside the patrol module and a check
 * for devices bound to patrol points.
 */
package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolDevice;

import java.util.List;

public interface IPatrolDeviceDao extends IBaseDao<PatrolDevice> {

	public List<PatrolDevice> getPatDevices();

	public List<PatrolDevice> isDevUsed(String ids);

}
