/*
 * Lists patrol points for a selection widget, using the bound patrolPoint as the query entity and
 * adding id filters to the pager. filterPointIds leaves points out, and findObjectIds limits the
 * list to the points it names. Any exception is logged and null is returned instead of being
 * thrown on.
 */
package com.zk.patrol.web;

import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.patrol.biz.IPatrolPointBiz;
import com.zk.patrol.entity.PatrolPoint;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PatrolPointSelectWidgetAction
        extends CrudAction<PatrolPoint, IPatrolPointBiz> {
    private PatrolPoint patrolPoint = new PatrolPoint();

    @Override
    public String getAll() {
        // Setting patrolPoint as the entity lets the base getAll filter by its form fields.
        entity = patrolPoint;
        try {
            String filterPointIds = request.getParameter("filterPointIds");
            if (filterPointIds != null && sanitizeIds(filterPointIds).length() > 0) {
                // An empty or all-non-numeric filterPointIds leaves nothing out.
                pager.putConnectHql(" and e.id not in(" + sanitizeIds(filterPointIds) + ")");
            }
            String checkPointIds = request.getParameter("findObjectIds");
            if (Validator.isNotNull(checkPointIds)) {
                // Only the numeric entries of findObjectIds are joined into the in-list.
                pager.putConnectHql(" and e.id in(" + sanitizeIds(checkPointIds) + ")");
            }
            return super.getAll();
        } catch (Exception e) {
            logger.error("getAll exception", e);
            return null;
        }

    }

    /**
     * 只保留逗号分隔的id列表中的数字项
     */
    private static String sanitizeIds(String ids) {
        // Keeps each trimmed entry that is a signed integer, in order. "1, a, 2" becomes "1,2",
        // and a list with no such entry becomes empty.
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

    public PatrolPoint getPatrolPoint() {
        return patrolPoint;
    }

    public void setPatrolPoint(PatrolPoint patrolPoint) {
        this.patrolPoint = patrolPoint;
    }

}
