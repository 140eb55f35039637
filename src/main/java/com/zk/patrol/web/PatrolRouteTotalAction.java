/*
 * Lists and exports patrol totals, narrowing both to route totals. getAll adds an HQL condition
 * and newest-first order before calling the base listing, while export builds its HQL from the
 * query string and formats totalDate as a long date.
 */
package com.zk.patrol.web;

import com.zk.common.web.ExportCrudAction;
import com.zk.patrol.biz.IPatrolTotalBiz;
import com.zk.patrol.entity.PatrolTotal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PatrolRouteTotalAction extends ExportCrudAction<PatrolTotal, IPatrolTotalBiz> {

    @Override
    public String getAll() {
        // Restricts the listing to totalType 1, the route totals.
        pager.putConnectHql(" and e.totalType=1");
        pager.setOrderBy("totalDate desc");
        return super.getAll();
    }

    public String export() throws Exception {
        String queryConditions = request.getParameter("queryConditions");
        // The true flag is passed unchanged to the biz's query builder, together with the raw
        // query conditions.
        String hql = biz.getRouteTotalDataHqlByParam(queryConditions, true);
        List<PatrolTotal> patrolTotalList = getDataSource(hql);
        Map<String, String> fieldConstraint = new HashMap<String, String>();
        fieldConstraint.put("totalDate", "dateLong");
        return exportNew(patrolTotalList, fieldConstraint, null, null);
    }

}
