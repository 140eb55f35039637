package com.zk.patrol.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.patrol.entity.PatrolAlarmCard;

import java.util.List;

/**
 * Business contract for patrol alarm cards, on top of the generic CRUD operations inherited from
 * IBaseBiz.
 */
public interface IPatrolAlarmCardBiz extends IBaseBiz<PatrolAlarmCard>{

	/**
	 * <获取过滤提示卡的人员id列表>
	 */
	public List<String> getFilterPersonIds();
	
	/**
	 * Takes the ids of the patrol persons, comma-separated.
	 */
	public void savePatrolAlarmCard(String personIds);

	/**
	 * Both the argument and the result are plain strings, so callers must agree with the
	 * implementation on the id list format.
	 */
	public String getPersonIdsByDeptIds(String deptIds);
}
