package com.zk.patrol.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.patrol.entity.PatrolPerson;

import java.util.List;
import java.util.Map;

/**
 * Business contract for patrol persons, adding group membership and bulk deletion to IBaseBiz.
 */
public interface IPatrolPersonBiz extends IBaseBiz<PatrolPerson>{

	/**
	 * <删除组下面的人员>
	 * @param groupId
	 * @param ids
	 */
	public void deletePersonsFromGroup(String groupId, String ids);

	/**
	 * <修改人员>
	 * @param personMap
	 * @param personId
	 */
	public void edit(Map<String,Object> personMap, String personId);

	/**
	 * <根据人员id删除巡更人员>
	 * @param list
	 */
	public void deleteByIds(List<Integer> list);
	
	/**
	 * Takes no arguments, so whatever it copies is chosen entirely by the implementation.
	 */
	public void copyPersPersonToPatrol();

}
