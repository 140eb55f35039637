/*
 * Keeps alarm-card records for patrol persons and works out which patrol persons may still get
 * one. getFilterPersonIds builds an exclusion list of patrol-person ids: those already holding an
 * alarm card, plus those whose underlying person has no cards. getPersonIdsByDeptIds takes a
 * department's patrol persons and removes that list. savePatrolAlarmCard creates one card per
 * given patrol person, but refuses if any of the ids is used by a route or belongs to a patrol
 * group.
 */
package com.zk.patrol.biz.impl;

import com.zk.bll.util.BllCommonUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.IPatrolAlarmCardBiz;
import com.zk.patrol.biz.IPatrolPersonBiz;
import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.dao.IPatrolAlarmCardDao;
import com.zk.patrol.entity.PatrolAlarmCard;
import com.zk.patrol.entity.PatrolPerson;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.biz.impl.PersDepartmentBiz;
import com.zk.pers.entity.PersPerson;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PatrolAlarmCardBiz extends BaseBiz<PatrolAlarmCard, IPatrolAlarmCardDao> implements
        IPatrolAlarmCardBiz {
    @Autowired
    public IPatrolPersonBiz patrolPersonBiz;
    @Autowired
    public IPatrolRouteBiz patrolRouteBiz;
    @Autowired
    public IPersDepartmentBiz persDepartmentBiz;
    @Autowired
    public IPersPersonBiz persPersonBiz;

    @Override
    public List<String> getFilterPersonIds() {
        List<String> filterPersonIds = new ArrayList<String>();
        // Ids are collected as strings so they can be compared directly with the split strings in
        // getPersonIdsByDeptIds; a person can be added by both loops, so the list may hold
        // duplicates, and callers only test membership.
        List<PatrolAlarmCard> alarmCardsAll = getAll();
        for (PatrolAlarmCard alarmCard : alarmCardsAll) {
            // The card is mapped back to its patrol person through the underlying person's pin.
            PatrolPerson patrolPerson = patrolPersonBiz.findUniqueBy("person.pin",
                    alarmCard.getPerson().getPin());
            filterPersonIds.add(patrolPerson.getId() + "");
        }

        List<PatrolPerson> patrolPersonsAll = patrolPersonBiz.getAll();
        for (PatrolPerson patrolPerson : patrolPersonsAll) {
            if (patrolPerson.getPerson().getPersCardSet().size() == 0) {
                filterPersonIds.add(patrolPerson.getId() + "");
            }
        }

        return filterPersonIds;
    }

    @Override
    public void savePatrolAlarmCard(String personIds) {
        List<PatrolPerson> personList = patrolPersonBiz.findIn("id", BllCommonUtil.strToIntegerArray(personIds));

        // The same ids are matched against the routes' patrolPersonGroupId, and any match aborts
        // before any card is written.
        List<PatrolRoute> routeList = patrolRouteBiz.findIn("patrolPersonGroupId",
                BllCommonUtil.strToIntegerArray(personIds));
        if (Validator.isNotNull(routeList)) {
            throw new ZKBusinessException("500", "${patrol_alarmCard_cardNotAllowAdd}");
        }

        // The group check runs person by person, so persons earlier in the list have already been
        // passed to merge when a later one throws.
        for (PatrolPerson patrolPerson : personList) {
            if (Validator.isNotNull(patrolPerson.getPatrolGroupSet())) {
                throw new ZKBusinessException("500", "${patrol_alarmCard_cardNotAllowAdd}");
            }
            PatrolAlarmCard alarmCard = new PatrolAlarmCard();
            PersPerson person = patrolPerson.getPerson();
            alarmCard.setPerson(person);
            merge(alarmCard);
        }

    }

    @Override
    public String getPersonIdsByDeptIds(String deptIds) {
        // The bean is fetched by name and cast to the concrete class to call getPersonByDept,
        // rather than using the injected field.
        PersDepartmentBiz persDepartmentBiz = (PersDepartmentBiz) ApplicationContextUtil.getContext()
                .getBean("persDepartmentBiz");
        String personIds = persDepartmentBiz.getPersonByDept(deptIds, "patrolPerson");
        List<String> validPersonIds = new ArrayList<String>();
        List<String> filterPersonIdList = this.getFilterPersonIds();
        // Example: personIds "3,5,8" with filter list ["5"] keeps 3 and 8, which collConvertStr
        // then turns back into a single string.
        String[] personIdsAry = personIds.split(",");
        for (String personId : personIdsAry) {
            if (!filterPersonIdList.contains(personId)) {
                validPersonIds.add(personId);
            }
        }
        return ConverterUtil.collConvertStr(validPersonIds);
    }

}
