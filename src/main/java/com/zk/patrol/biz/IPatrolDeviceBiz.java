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
	 * @param addDevPoint
	 * @throws Exception 
	 */
	public void addPatrolDev(String addDevPoint) throws Exception;
	
	/**
	 * <删除巡更设备>
	 * @param ids
	 */
	public void delete(String ids);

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
	 * @param selectValue
	 * @param devName
	 * @return
	 * @throws JSONException 
	 */
	public JSONArray getDevPoint(String selectValue, String devName) throws JSONException;

	/**
	 * Takes patrol device ids, comma-separated; a device is used while a patrol point is on it.
	 */
	public boolean isDevUsed(String ids);

	/**
	 * <删除失败后的设备>
	 * @param accDevice
	 */
	public void delFail(AccDevice accDevice);

	/**
	 * Looks the device up by string id, matching the string ids taken by addPatrolDev and
	 * getDevPoint.
	 */
	public PatrolDevice getPatrolDevice(String devId);
}
