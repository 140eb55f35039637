/*
 * Maintains patrol groups and their members, and guards changes while routes use a group. edit
 * either updates a few fields of a stored group or stamps and saves a new one. Membership is added
 * through the entity's person set, and removed through the DAO. isPatrolGroupUsed asks the route
 * service for group-type routes and is also called from PatrolPersonBiz before members are
 * removed. getGroupNameById doubles as a check that a group has members.
 */
package com.zk.patrol.biz.impl;

import com.zk.auth.util.AuthPermUtil;
import com.zk.bll.util.BllCommonUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.IPatrolGroupBiz;
import com.zk.patrol.biz.IPatrolPersonBiz;
import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.biz.IPatrolTransactionBiz;
import com.zk.patrol.dao.IPatrolGroupDao;
import com.zk.patrol.entity.PatrolGroup;
import com.zk.patrol.entity.PatrolPerson;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.util.PatrolConstUtil;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PatrolGroupBiz extends BaseBiz<PatrolGroup, IPatrolGroupDao> implements
        IPatrolGroupBiz {
    @Autowired
    private IPatrolPersonBiz patrolPersonBiz;
    @Autowired
    private IPatrolRouteBiz patrolRouteBiz;
    @Autowired
    private IPatrolTransactionBiz patrolTranBiz;

    @Override
    public void edit(PatrolGroup patrolGroup) {
        // When editing, only name, remark and patrolMode are copied onto the stored group;
        // creator, time and status are kept.
        if (patrolGroup.getId() != null) { // 编辑
            PatrolGroup group = get(patrolGroup.getId());
            group.setName(patrolGroup.getName());
            group.setRemark(patrolGroup.getRemark());
            group.setPatrolMode(patrolGroup.getPatrolMode());
            merge(group);
        } else { // 新增
            // New groups get the current user as creator, the current time, and status 1.
            patrolGroup.setCreateOperator(AuthPermUtil.getUsername());
            java.util.Date now = new java.util.Date();
            patrolGroup.setCreateTime(new Timestamp(now.getTime()));
            patrolGroup.setStatus((short) 1);
            save(patrolGroup);
        }
    }

    @Override
    public List<Object> getPersonByGroupId(String groupId) {
        return dao.getPersonByGroupId(groupId);
    }

    @Override
    public void addPersonGroup(String groupId, String personIds) {
        PatrolGroup group = get(Integer.parseInt(groupId));
        // personIds is converted by BllCommonUtil.strToIntegerArray, and the matching patrol
        // persons are added to the loaded group, which a single merge then persists.
        List<PatrolPerson> personList = patrolPersonBiz.findIn("id", BllCommonUtil.strToIntegerArray(personIds));
        for (PatrolPerson person : personList) {
            group.getPatrolPersonSet().add(person);
        }
        merge(group);
    }

    @Override
    public boolean isGroupNameRepeat(Integer groupId, String groupName) {
        boolean flag = false;
        // Only the first group with that name is compared. Example: editing group 4 to the name
        // "A" while group 9 is named "A" gives true; a match with id 4 itself gives false.
        if (groupId != null) {
            List<PatrolGroup> groupList = findBy("name", groupName);
            if (groupList.size() > 0 && !groupId.equals(groupList.get(0).getId())) {
                flag = true;
            }
        } else {
            // For a new group (null id), any existing group with the name counts as a repeat.
            List<PatrolGroup> groupList = findBy("name", groupName);
            if (groupList.size() > 0) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void deletePersonFromGroup(String personIds) {
        dao.deletePersonFromGroup(personIds);

    }

    @Override
    public boolean isPatrolGroupUsed(String patrolGroupId) {
        boolean flag = false;
        // patrolGroupId may be a comma-separated list; the first id that has a route of type
        // ROUTE_GROUP ends the loop with true.
        String[] patrolGroupIds = patrolGroupId.split(",");
        for (String id : patrolGroupIds) {
            List<PatrolRoute> patrolRoutes = patrolRouteBiz.findRouteByPersonGroupId(0,
                    PatrolConstUtil.ROUTE_GROUP, Integer.parseInt(id));
            if (Validator.isNotNull(patrolRoutes)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public String getGroupNameById(String groupId) {
        PatrolGroup patrolGroup = this.get(Integer.parseInt(groupId));

        // A group with no members throws; the message key is followed by "msg2" and the group
        // name.
        if (patrolGroup.getPatrolPersonSet().size() == 0) {
            throw new ZKBusinessException("500", "${patrol_route_makeSureToAddGroup}msg2"
                    + patrolGroup.getName() + "");
        }
        return patrolGroup.getName();
    }

}
