package com.zk.patrol.redis;

import java.util.Set;

/**
 *  巡更实时监控数据的redis存取接口
 */
public interface IPatrolRTMonitorStore {

	/**
	 * 将路线详情数据放到redis中 
	 * @param key		redis主键
	 * @param field		属性键
 	 * @param value		属性值
	 */
	void putRouteInfoToRedis(String key,String field,String value);
	/**
	 * 从redis中获取路线详情数据 
	 * @param key		redis主键
	 * @param field		属性键
 	 * @return			路线详情数据
	 */
	String getRouteInfoFromRedis(String key,String field);
	
	/**
	 * @param key		redis主键
	 * @return Set<Object>		属性键集合  
	 */
	Set<Object> getFieldByKey(String key);
	
	/**
	 * 删除redis中的路线详情数据
	 * @param key		redis主键
	 * @param field		属性键
	 */
	void deleteRouteInfoFromRedis(String key,String field);
}
