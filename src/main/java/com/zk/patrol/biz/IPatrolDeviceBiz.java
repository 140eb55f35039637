package com.zk.patrol.biz;

import com.zk.acc.entity.AccDevice;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.patrol.entity.PatrolDevice;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;

/**
 * Business contract for patrol devices, adding device-specific lookups and clean-up to the generic
 * operations of IBaseBiz.
 */
public interface IPatrolDeviceBiz extends IBaseBiz<PatrolDevice>{

	/**
	 * <获取设备列表>
	 */
	public List<PatrolDevice> getPatrolDevices();
	
	/**
	 * <添加巡更设备>
	 * @param devIds
	 * @throws Exception 
	 */
	public void addPatrolDev(String devIds) throws Exception;
	
	/**
	 * <删除巡更设备>
	 * @param keys
	 */
	public void delete(String keys);

	/**
	 * <获取设备列表>
	 * @param dataModule
	 * @param areaId
	 * @return
	 */
	public List<PatrolDevice> getDevicesByModuleAndArea(String dataModule,
			Integer areaId);

	/**
	 * <获取设备点位信息>
	 * @param devId
	 * @param readerNo
	 * @return
	 * @throws JSONException 
	 */
	public JSONArray getDevPoint(String devId, String readerNo) throws JSONException;

	/**
	 * The device is named by a string number, not an entity, so a caller can check whether it is
	 * used before loading it.
	 */
	public boolean isDevUsed(String devNoStr);

	/**
	 * <删除失败后的设备>
	 * @param accDevice
	 */
	public void delFaile(AccDevice accDevice);

	/**
	 * Looks the device up by string id, matching the string ids taken by addPatrolDev and
	 * getDevPoint.
	 */
	public PatrolDevice getPatrolDevice(String devId);
}
