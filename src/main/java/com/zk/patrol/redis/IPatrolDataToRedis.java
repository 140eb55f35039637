/*
 * Declares how a patrol route's plan data is written to Redis, removed from it by route id, and
 * turned into JSON for a given day.
 */
package com.zk.patrol.redis;

import com.zk.patrol.entity.PatrolRoute;

import java.util.Calendar;

import org.codehaus.jettison.json.JSONObject;

public interface IPatrolDataToRedis {
	/**
	 * 操作巡更方案数据进redis
	 */
	void operateDataToRedis(PatrolRoute patrolRoute);
	/**
	 * 从redis删除巡更方案数据
	 */
	void delDataFromRedis(int routeId);
	/**
	 * 保存巡更方案数据进redis
	 */
	void saveRouteDataToRedis(PatrolRoute patrolRoute);
	/**
	 * 格式化巡更方案数据到json
	 */
	JSONObject formatRouteInfo(PatrolRoute patrolRoute,Calendar day);
}
