/*
 * Stores patrol monitoring data as Redis hashes through Spring's StringRedisTemplate: key names
 * the hash, field an entry inside it, and every value is a string.
 */
package com.zk.patrol.redis.impl;

import com.zk.patrol.redis.IPatrolRTMonitorStore;

import java.util.Set;

import javax.annotation.Resource;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class PatrolRTMonitorStore implements IPatrolRTMonitorStore {
	
	@Resource(name="stringRedisTemplate") 
	private StringRedisTemplate stringRedisTemplate;

	@Override
	public void putRouteInfoToRedis(String key, String field, String value) {
		stringRedisTemplate.opsForHash().put(key, field, value);
	}
	
	@Override
	public String getRouteInfoFromRedis(String key,String field){
		// Returns null when the hash or field does not exist, which callers treat as a missing
		// entry.
		return (String) stringRedisTemplate.opsForHash().get(key,field);
	}
	 
    public Set<Object> getFieldByKey(String key){
        return stringRedisTemplate.opsForHash().keys(key);
    }

    public void deleteRouteInfoFromRedis(String key,String field){
        stringRedisTemplate.opsForHash().delete(key,field);
    }

}
