/*
 * Lists and exports per-person patrol totals. getAll limits the pager to totalType 0, newest
 * totalDate first. export builds its HQL from the queryConditions parameter through the biz, loads
 * the rows and exports them.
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
public class PatrolPersonTotalAction extends ExportCrudAction<PatrolTotal, IPatrolTotalBiz> {

    @Override
    public String getAll() {
        pager.putConnectHql(" and e.totalType = 0");//0：按人员汇总
        pager.setOrderBy("totalDate desc");
        return super.getAll();
    }
    
    public String export() throws Exception {
        String queryConditions = request.getParameter("queryConditions");
        String hql = biz.getRouteTotalDataHqlByParam(queryConditions,false);
        List<PatrolTotal> patrolTotalList = getDataSource(hql);
        Map<String, String> fieldConstraint = new HashMap<String, String>();
        // Tells the exporter to format the totalDate field with the dateLong rule.
        fieldConstraint.put("totalDate", "dateLong");
        return exportNew(patrolTotalList, fieldConstraint, null,null);
    }
    
    
}
