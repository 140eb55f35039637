/*
 * Lists, clears and exports only today's patrol events. Each request reads the current date and
 * fills it into a start-of-day and end-of-day bound on eventTime. An Oracle driver gets to_date
 * calls; any other driver compares with plain string literals. The driver name is read once from
 * configuration when the class loads, so a change to it needs a restart.
 */
package com.zk.patrol.web;

import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.patrol.biz.IPatrolTransactionBiz;
import com.zk.patrol.entity.PatrolTransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PatrolTransactionTodayAction extends
        ExportCrudAction<PatrolTransaction, IPatrolTransactionBiz> {

    /**
     * Both %s slots take the same current date, giving the range from 00:00:00 to 23:59:59 of that
     * day.
     */
    private String connectOracleHql = " and e.eventTime >=to_date('%s 00:00:00','yyyy-mm-dd hh24:mi:ss') and e.eventTime <=to_date('%s 23:59:59','yyyy-mm-dd hh24:mi:ss')";
    private String connectHql = " and e.eventTime >='%s 00:00:00' and e.eventTime <='%s 23:59:59'";
    /**
     * Any driver class name containing "oracle" selects the to_date template; any other name uses
     * connectHql.
     */
    private static String driverClassName = PropertiesUtil.getValue("datasource.driverClassName");

    @Override
    public String getAll() {
        String currentDate = EnvironmentUtil.getCurrentDate();
        pager.setOrderBy("eventTime");
        pager.setOrderType("desc");
        if (driverClassName.contains("oracle")) {
            pager.putConnectHql(String.format(this.connectOracleHql, currentDate, currentDate));
        } else {
            pager.putConnectHql(String.format(this.connectHql, currentDate, currentDate));
        }
        // The base listing writes its own output; null is returned so no view is rendered on top
        // of it.
        super.getAll();
        return null;
    }

    /**
     * 清空今天的巡更事件查询中的事件
     *
     * @return
     */
    public String patrolTransactionsTodayClear() {
        String currentDate = EnvironmentUtil.getCurrentDate();
        // The template is passed unformatted with the date string, so the biz fills in the date
        // and deletes only today's events.
        biz.delTransDataByParam(driverClassName.contains("oracle") ? this.connectOracleHql : this.connectHql, currentDate);
        writerRetResult(this.retStr, this.msgStr);
        return null;
    }

    /**
     * 导出今天巡更事件到Excel文件中
     *
     * @return
     * @throws Exception
     */
    public String export() throws Exception {
        String queryConditions = request.getParameter("queryConditions");
        String currentDate = EnvironmentUtil.getCurrentDate();
        // "%20" is a URL-encoded space, so the conditions gain a lower bound "date 00:00:00" under
        // entity.eventTime and an upper bound "date 23:59:59" under filter:eventTime, added to
        // whatever filters the client sent.
        queryConditions = queryConditions + "&entity.eventTime=" + currentDate + "%2000:00:00&filter:eventTime="
                + currentDate + "%2023:59:59";

        String hql = biz.getTransDataHqlByParam(queryConditions);
        List<PatrolTransaction> patrolTransactionList = this.getDataSource(hql);
        Map<String, String> fieldConstraint = new HashMap<String, String>();
        fieldConstraint.put("eventTime", "dateLong");
        for (PatrolTransaction patrolTransaction : patrolTransactionList) {
            if ("acc".equals(patrolTransaction.getDevModule())) {
                patrolTransaction.setDevModule(String.format(PageUtil.i18n("${acc_module}")));
            }
        }
        return this.exportNew(patrolTransactionList, fieldConstraint, null, null);
    }
}
