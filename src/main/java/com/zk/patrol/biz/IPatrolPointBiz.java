package com.zk.patrol.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.patrol.entity.PatrolPoint;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Business contract for patrol points, each addressed by a device id together with a reader
 * number.
 */
public interface IPatrolPointBiz extends IBaseBiz<PatrolPoint> {

	/**
	 * <根据设备ID获取巡更点权限表ID数组>
	 * @param devId
	 * @param editPatrolTag
	 * @return
	 */
	public List<Integer> getPatrolReaderArray(String devId, String editPatrolTag);

	/**
	 * <编辑巡更点>
	 * @param point
	 */
	public void edit(PatrolPoint point);

	/**
	 * <删除巡更点>
	 * @param ids
	 */
	public void delete(String ids);


	/**
	 * <获取巡更点>
	 * @param id
	 * @return
	 */
	PatrolPoint getById(String id);

	/**
	 * <获取一个设备里面的所有巡更点>
	 * @param devId
	 * @param editPatrolTag
	 * @return
	 * @throws Exception 
	 */
	public JSONArray getPatrolTagsByADevice(String devId, String editPatrolTag) throws Exception;

	/**
	 * <获取一个巡更点所拥有的级别>
	 * @param opt
	 * @param devId
	 * @return
	 * @throws JSONException 
	 */
	public JSONArray getLevelsByAReader(String opt, String devId) throws JSONException;

	/**
	 * Used to check whether a patrol point is still in use, for example before it is deleted.
	 */
	public boolean isPatrolPointUsed(String pointIds);

	/**
	 * Returns nothing, so any result of the count check must come back as an exception or a side
	 * effect.
	 */
	public void validPointCount();

	/**
	 * The device is identified by a string id here, while getPointByDevAndReader takes an Integer
	 * id.
	 */
	public JSONObject getDevByDevId(String devId, String editPatrolTag);

	public PatrolPoint getPointByDevAndReader(Integer deviceId, String readerName);

	/**
	 * Gives the point that has this tag the name pointName.
	 */
	public void updatePointByReaderNo(Short patrolTag,String pointName);

}
