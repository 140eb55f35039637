/*
 * Links pers persons to patrol persons and removes them singly or from groups.
 * deletePersonsFromGroup first asks PatrolGroupBiz whether the group is used by a route, and only
 * deletes through the DAO if it is not. edit finds or creates the patrol person for a pers person
 * id and merges it. Bulk deletion and copying of pers persons are done in the DAO.
 */
package com.zk.patrol.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.IPatrolGroupBiz;
import com.zk.patrol.biz.IPatrolPersonBiz;
import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.dao.IPatrolPersonDao;
import com.zk.patrol.entity.PatrolPerson;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PatrolPersonBiz extends BaseBiz<PatrolPerson, IPatrolPersonDao> implements
        IPatrolPersonBiz {
    @Autowired
    private IPersPersonBiz persPersonBiz;
    @Autowired
    private IPatrolRouteBiz patrolRouteBiz;
    @Autowired
    private IPatrolGroupBiz patrolGroupBiz;

    @Override
    public void deletePersonsFromGroup(String groupId, String personIds) {
        // Because isPatrolGroupUsed splits on ",", groupId may name several groups, and any one in
        // use blocks the removal.
        if (!patrolGroupBiz.isPatrolGroupUsed(groupId)) {
            dao.deletePersonsFromGroup(groupId, personIds);
        } else {
            throw new ZKBusinessException("500", "${patrol_patrolGroup_notAllowed}");
        }


    }

    @Override
    public void edit(Map<String, Object> map, String personId) {
        if (Validator.isNotNull(personId)) {
            // The lookup is by the pers person's id. A new PatrolPerson reuses that same number as
            // its own id before the person is attached and merged.
            PatrolPerson patrolPerson = findUniqueBy("person.id", Integer.parseInt(personId));
            if (Validator.isNull(patrolPerson)) {
                patrolPerson = new PatrolPerson();
                patrolPerson.setId(Integer.parseInt(personId));
            }
            PersPerson persPerson = persPersonBiz.get(Integer.parseInt(personId));
            patrolPerson.setPerson(persPerson);
            patrolPerson = merge(patrolPerson);
        }
    }

    @Override
    public void deleteByIds(List<Integer> ids) {
        // Deletion is a single HQL statement with the id list bound to the named parameter :ids.
        dao.excuteHqlByNamedParams("delete PatrolPerson where id in(:ids)", new String[] { "ids" },
                new Object[] { ids });
    }

    @Override
    public void copyPersPersonToPatrol() {
        dao.copyPersPersonToPatrol();
    }
}
