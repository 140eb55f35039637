package com.zk.patrol.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.patrol.entity.PatrolGroup;

import java.util.List;

/**
 * Business contract for patrol person groups, with membership, name uniqueness and in-use checks.
 */
public interface IPatrolGroupBiz extends IBaseBiz<PatrolGroup> {

	/**
	 * <编辑人员组>
	 * @param group
	 */
	public void edit(PatrolGroup group);

	/**
	 * <根据人员组id获取组中的人员id和人员名称>
	 * @param groupId
	 * @return
	 */
	public List<Object> getPersonByGroupId(String groupId);

	/**
	 * <将人员存到人员组中>
	 * @param groupId
	 * @param personIds
	 */
	public void addPersonGroup(String groupId, String personIds);

	/**
	 * <判断人员组命名是否重复>
	 * @param groupId
	 * @param groupName
	 * @return
	 */
	public boolean isGroupNameRepeat(Integer groupId, String groupName);

	/**
	 * <根据人员组id删除组中的人员>
	 * @param personIds
	 */
	public void deletePersonFromGroup(String personIds);

	/**
	 * <判断巡更组是否被使用>
	 * @param patrolGroupId
	 * @return
	 */
	public boolean isPatrolGroupUsed(String patrolGroupId);

	/**
	 * <根据人员组id获取人员组名称>
	 * @param groupId
	 * @return
	 */
	public String getGroupNameById(String groupId);

}
