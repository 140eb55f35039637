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
	 * @param readerNo
	 * @return
	 */
	public List<Integer> getPatrolReaderArray(String devId, String readerNo);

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
	 * @param key
	 * @return
	 */
	PatrolPoint getById(String key);

	/**
	 * <获取一个设备里面的所有巡更点>
	 * @param devNoStr
	 * @param readerNo
	 * @return
	 * @throws Exception 
	 */
	public JSONArray getPatrolTagsByADevice(String devNoStr, String readerNo) throws Exception;

	/**
	 * <获取一个巡更点所拥有的级别>
	 * @param devNoStr
	 * @param readerNo
	 * @return
	 * @throws JSONException 
	 */
	public JSONArray getLevelsByAReader(String devNoStr, String readerNo) throws JSONException;

	/**
	 * Used to check whether a patrol point is still in use, for example before it is deleted.
	 */
	public boolean isPatrolPointUsed(String key);

	/**
	 * Returns nothing, so any result of the count check must come back as an exception or a side
	 * effect.
	 */
	public void validPointCount();

	/**
	 * The device is identified by a string id here, while getPointByDevAndReader takes an Integer
	 * id.
	 */
	public JSONObject getDevByDevId(String devId, String readerNo);

	public PatrolPoint getPointByDevAndReader(Integer devId, String readerNo);

	/**
	 * The argument order is reader number first, then device id, which is the reverse of the other
	 * lookups.
	 */
	public void updatePointByReaderNo(Short readerNo,String devId);

}
