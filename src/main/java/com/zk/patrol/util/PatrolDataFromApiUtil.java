/*
 * Provides static helpers for the access-control module like the ones built on the device API, but
 * every call goes through the resource API bean, which is fetched from the Spring context when the
 * class loads. Device search results become pairs of alias and device with acc_-prefixed serials.
 * The reader lookup returns the first match or null, and the reader query by serial is delegated
 * unchanged. The first two methods log failures and rethrow them as ZKBusinessException.
 */
package com.zk.patrol.util;

import com.zk.acc.biz.impl.AccLevelBiz;
import com.zk.acc.resources.api.AccResourceApi;
import com.zk.api.resource.IAccResourceApi;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class PatrolDataFromApiUtil {
	/**
	 * Log entries go under the AccLevelBiz logger name, not under this class.
	 */
	private static Logger logger = Logger.getLogger(AccLevelBiz.class);
	
	private static IAccResourceApi accResourceApi = (AccResourceApi) ApplicationContextUtil.getContext().getBean("accResourceApi");

	/**
	 * 根据门禁的设备名称模糊查询设备，并加上模块前缀并重组成模块-设备数组
	 * @param devName
	 * @return
	 */
	public static JSONArray getModuleDevInfoByDevName(String devName){
		// The property is read and split outside the try, so a failure there is not wrapped in
		// ZKBusinessException.
		String deviceModuleStr = PropertiesUtil.getValue("patrol.deviceModule");
		String[] deviceModule = PatrolDataUtil.getExistBusinessSystem(deviceModuleStr.split(","));
		List<String> moduleList = Arrays.asList(deviceModule);
		/*
    	 *返回数组格式：[module-device,module-device] 
    	 */
		JSONArray retArray = new JSONArray();
		try{
			JSONObject dataObj = null;
			JSONArray dataArray = new JSONArray();
			JSONArray tempArrayJoin = new JSONArray();
			//门禁模块
			if(moduleList.contains("acc")){
				dataObj = accResourceApi.getDevInfoByDevName(devName,"id,sn,alias,deviceName,ipAddress,baseArea.id,baseArea.name");
				tempArrayJoin = dataObj.getJSONArray("data");
				for(int i=0 ; i<tempArrayJoin.length(); i++){
					JSONObject tempAccDev = tempArrayJoin.getJSONObject(i);
					// The prefix is written into the response objects themselves before they are
					// copied, so the loop below reads a serial that is already prefixed.
					tempAccDev.put("sn", "acc_"+tempAccDev.getString("sn"));
					
					dataArray.put(tempArrayJoin.get(i));
				}
			}
			JSONObject obj=null,devObj=null;
			JSONArray tempArray=null;
			// Example: a device with alias Gate and sn 123 yields an array holding "Gate" and then
			// an object with sn acc_123 and alias Gate.
			for(int i=0 ; i<dataArray.length(); i++){
				obj = dataArray.getJSONObject(i);
				tempArray = new JSONArray();

				tempArray.put(obj.getString("alias"));

				devObj = new JSONObject();
				devObj.put("id",obj.getString("id"));
				devObj.put("sn",obj.getString("sn"));
				devObj.put("alias",obj.getString("alias"));
				devObj.put("deviceName",obj.getString("deviceName"));
				devObj.put("ipAddress",obj.getString("ipAddress"));
				// get and getString throw when a key is absent, which ends in the
				// ZKBusinessException below.
				devObj.put("baseAreaId",obj.get("baseAreaId"));
				devObj.put("baseAreaName",obj.get("baseAreaName"));
				tempArray.put(devObj);
				retArray.put(tempArray);
			}
			
			return retArray;
		}catch(Exception e){
			logger.error("exception", e);
			throw new ZKBusinessException(e);
		}
	}
	
	public static JSONObject getReaderInfoById(String readerIds){
		JSONObject reader = null;
		try{
			JSONObject object = accResourceApi.getReaderInfoByReaderId(readerIds, "name,door.device.sn");
			JSONArray dataArray = object.getJSONArray("data");
			
			// Only the first reader is returned, even when several ids match; the result is null
			// when none do.
			if(Validator.isNotNull(dataArray) && dataArray.length() > 0){
				reader = dataArray.getJSONObject(0);
			}
			return  reader;
		}catch(Exception e){
			logger.error("exception", e);
			throw new ZKBusinessException(e);
		}
		
	}
	/**
	 * 根据设备sn和读头id获得读头信息
	 * @param devSNList
	 * @param readerIdList
	 * @return
	 */
	public static JSONObject getReadersAndLevelsByDevSn( List<String> devSNList, List<Integer> readerIdList, String doorAttribute, String levelAttribute, String readerAttribute) throws Exception {
		// Delegates to getReaderByDevSN with the serial list, the reader ids and the reader
		// attributes; its exceptions reach the caller unwrapped.
		return accResourceApi.getReaderByDevSN(devSNList, readerIdList,readerAttribute);
	}
}
