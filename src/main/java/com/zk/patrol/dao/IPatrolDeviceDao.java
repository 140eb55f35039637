package com.zk.patrol.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.patrol.entity.PatrolDevice;

import java.util.List;

public abstract interface IPatrolDeviceDao extends IBaseDao<PatrolDevice> {

	public abstract List<PatrolDevice> getPatDevices();

	public abstract List<PatrolDevice> isDevUsed(String ids);

}
