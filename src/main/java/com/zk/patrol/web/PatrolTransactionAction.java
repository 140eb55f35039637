/*
 * Lists, clears and exports patrol events. getAll sorts by event time, newest first, and then
 * defers to the base listing. getFieldTreeJson writes the biz's field tree for the filter named in
 * the request. export builds HQL from the request's query conditions, loads the rows, and shows
 * the localized module name for access-control events before the Excel export.
 */
package com.zk.patrol.web;

import com.zk.common.util.PageUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.patrol.biz.IPatrolTransactionBiz;
import com.zk.patrol.entity.PatrolTransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 巡更事件查询Action
 */
@Controller
@Scope("prototype")
public class PatrolTransactionAction extends ExportCrudAction<PatrolTransaction, IPatrolTransactionBiz> {

    @Override
    public String getAll() {
        pager.setOrderBy("eventTime");
        pager.setOrderType("desc");
        return super.getAll();
    }

    /**
     * 获取实体树形结构
     *
     * @return
     */
    public String getFieldTreeJson() {
        String filterField = request.getParameter("filterField");
        // An empty prefix is passed, so the tree starts from the entity's top-level fields.
        printWriter(biz.createFieldJsonTree("", filterField));
        return null;
    }

    /**
     * 清空巡更事件查询中的事件
     *
     * @return
     */
    public String patrolTransactionsClear() {
        // Deletes every event with no filter, unlike the today-only clear.
        biz.deleteAll();
        writerRetResult(this.retStr, this.msgStr);
        return null;
    }

    /**
     * 导出巡更事件到Excel文件中
     *
     * @return
     * @throws Exception
     */
    public String export() throws Exception {
        String queryConditions = request.getParameter("queryConditions");
        String hql = biz.getTransDataHqlByParam(queryConditions);
        List<PatrolTransaction> patrolTransactionList = this.getDataSource(hql);
        Map<String, String> fieldConstraint = new HashMap<String, String>();
        fieldConstraint.put("eventTime", "dateLong");
        for (PatrolTransaction patrolTransaction : patrolTransactionList) {
            // Rows from the "acc" module show the localized module name in the file; other values
            // are exported as stored.
            if ("acc".equals(patrolTransaction.getDevModule())) {
                patrolTransaction.setDevModule(String.format(PageUtil.i18n("${acc_module}")));
            }
        }
        return this.exportNew(patrolTransactionList, fieldConstraint, null, null);
    }
}
