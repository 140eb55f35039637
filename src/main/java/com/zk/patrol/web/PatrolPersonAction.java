/*
 * Lists patrol persons for a paged grid by adding HQL fragments to the inherited pager before
 * calling the base getAll, and removes persons from a patrol group. Request parameters choose the
 * fragments: department scoping for non-superusers, person ids to leave out or to find, and
 * card-state filters. sanitizeIds cuts client id lists down to their numeric entries before they
 * are joined into the HQL.
 */
package com.zk.patrol.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.web.CrudAction;
import com.zk.patrol.biz.IPatrolPersonBiz;
import com.zk.patrol.entity.PatrolPerson;
import com.zk.pers.entity.PersDepartmentBase;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 
 * 巡更人员
 */

@Controller
@Scope("prototype")
public class PatrolPersonAction extends CrudAction<PatrolPerson, IPatrolPersonBiz> {

    @Override
    public String getAll() {
        String filterDept = request.getParameter("filterDept");
        AuthUser user = AuthPermUtil.getCurrentUser();
        // Superusers skip department scoping. Other users are limited to their own departments
        // only when filterDept is exactly "true".
        if (!user.getIsSuperuser()) {
            if (filterDept != null && "true".equals(filterDept)) {
                String deptids = "";
                for (PersDepartmentBase d : user.getDeptSet()) {
                    deptids += d.getId() + ",";
                }
                // This drops the trailing comma. A user with no departments gets -1, which matches no
                // department.
                deptids = deptids.length() > 0 ? deptids.substring(0, deptids.length() - 1) : "-1";
                pager.putConnectHql(" and e.person.dept.id in(" + deptids + ")");
            }
        }
        boolean noValidCard = false;
        String filterPersonIds = request.getParameter("filterPersonIds");
        if (filterPersonIds != null) {
            // The noValidCard marker sets the flag and is then swapped for -1, so it survives
            // sanitizing as a numeric entry. For example, "3,noValidCard,5" becomes "3,-1,5".
            noValidCard = filterPersonIds.contains("noValidCard");
            filterPersonIds = filterPersonIds.replaceAll("noValidCard", "-1");
            // If no numeric ids are left, nothing is left out.
            if (sanitizeIds(filterPersonIds).length() > 0) {
                pager.putConnectHql(" and e.person.id not in(" + sanitizeIds(filterPersonIds) + ")");
            }
        }
        String personIds = request.getParameter("findPersonIds");
        if (personIds != null && !"".equals(personIds)) {
            pager.putConnectHql(" and e.person.id in(" + sanitizeIds(personIds) + ")");
        }
        // With noValidCard, the left join keeps persons who have no card or whose card state is
        // not 1. Otherwise a non-blank card-number filter also requires card state 1.
        if ((request.getParameter("filter:person.persCardSet.cardNo") != null && !"".equals(request
                .getParameter("filter:person.persCardSet.cardNo").trim()))
                || noValidCard) {
            if (noValidCard) {
                pager.putJoinTableHql(" left join e.person.persCardSet persCardSet");
                pager.putConnectHql(" and (persCardSet.cardState is null or persCardSet.cardState <> 1)");
            } else {
                pager.putConditionField("person.persCardSet.cardState", (short) 1);
            }
        }

        // This runs on every request: persons with status 1 are left out, and only personType 0 is
        // listed.
        pager.putConnectHql(" and e.person.status != 1 and e.person.personType =0");
        super.getAll();
        return null;
    }

    /**
     * 从组删除巡更人员组人员
     * 
     * @return
     */
    public String deleteFromGroup() {
        String groupId = request.getParameter("groupId");
        String personIds = request.getParameter("personIds");
        biz.deletePersonsFromGroup(groupId, personIds);
        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * 只保留逗号分隔的id列表中的数字项
     */
    private static String sanitizeIds(String ids) {
        // Each entry is trimmed and kept if it is a signed integer, in order. " 3, x,-2,,4" gives
        // "3,-2,4", and input with no numeric entry gives an empty string.
        StringBuilder result = new StringBuilder();
        for (String part : ids.split(",")) {
            String trimmed = part.trim();
            if (trimmed.matches("-?\\d+")) {
                if (result.length() > 0) {
                    result.append(",");
                }
                result.append(trimmed);
            }
        }
        return result.toString();
    }

}
