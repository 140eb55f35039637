/*
 * Serves the web requests for patrol routes: listing, creating or editing, deleting, enabling and
 * disabling, checking times, and loading one route with its person or group and its points for the
 * edit page. Form input binds into the patrolRoute and routeInfo fields, which edit and
 * validateRouteName pass to the route biz. Most handlers then write retStr and msgStr, a boolean
 * or JSON straight to the response and return null. getById instead fills request attributes and
 * returns the editPage view. The person and group lookups go through their own biz objects, chosen
 * by the route's person type.
 */
package com.zk.patrol.web;

import com.zk.acc.util.AccConstUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.patrol.biz.IPatrolGroupBiz;
import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.entity.PatrolGroup;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.util.DateUtil;
import com.zk.patrol.util.PatrolConstUtil;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 巡更路线Action
 */
@Controller
@Scope("prototype")
public class PatrolRouteAction extends CrudAction<PatrolRoute, IPatrolRouteBiz> {

    /**
     * Created up front so request parameters such as patrolRoute.name have an object to bind into;
     * getAll and edit both read from it.
     */
    private PatrolRoute patrolRoute = new PatrolRoute();
    /**
     * Route detail sent with the edit form; only edit uses it, passing it to the intersection
     * check.
     */
    private String routeInfo;

    @Autowired
    private IPersPersonBiz persPersonBiz;
    @Autowired
    private IPatrolGroupBiz patrolGroupBiz;

    @Override
    public String getAll() {
        try {
            // Points the base class's entity at the bound route, so the inherited listing filters
            // on whatever fields the request filled in.
            entity = this.patrolRoute;
            return super.getAll();
        } catch (Exception e) {
            logger.error("exception", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 编辑巡更路线
     *
     * @return
     */
    @LogRequest(requestParams = "patrolRoute.name")
    public String edit() {

        // 排序类型为-1时从请求参数中取值
        if (patrolRoute.getOrderType().shortValue() == -1) {
            // -1 marks that the real order type comes in orderTypeTemp; a missing or non-numeric
            // value makes parseShort throw NumberFormatException.
            String orderTypeTemp = request.getParameter("orderTypeTemp");
            patrolRoute.setOrderType(Short.parseShort(orderTypeTemp));
        }

        // 在持久化之前设置创建人和创建时间
        String createOperator = AuthPermUtil.getUsername();
        // The current time is formatted as a long date string and parsed back, so the stored time
        // has only the precision that format keeps.
        Timestamp createTime = DateUtil.parseTimestamp(EnvironmentUtil.fmtLongDate(DateUtil.now()));
        patrolRoute.setCreateOperator(createOperator);
        patrolRoute.setCreateTime(createTime);

        // 验证是否可编辑
        Integer routeId = patrolRoute.getId();
        // Only routes that already have an id are checked; a new route skips the status check.
        if (Validator.isNotNull(routeId)) {
            Date now = new Date();
            String isEdit = request.getParameter("isEdit");
            biz.checkRouteStatus(routeId.toString(), now, isEdit);
        }

        // A plan object whose id is null is dropped, so the route is saved with no plan reference.
        if (patrolRoute.getPatrolPlan().getId() == null) {
            patrolRoute.setPatrolPlan(null);
        }

        String flag = biz.validateIsExistIntersect(patrolRoute, routeInfo);
        // "00" means the route's shift crosses another shift, and the two constants mean a
        // conflict by person or by group; any other code leaves retStr and msgStr as they were
        // before the call.
        switch (flag) {
            case "00":
                retStr = "500";
                msgStr = "${patrol_patrolPlan_addshiftIntersectShift}";
                break;
            case PatrolConstUtil.ROUTE_PLAN_PERSONNEL:
                retStr = "500";
                msgStr = "${patrol_route_addRouteWarnByPerson}";
                break;
            case PatrolConstUtil.ROUTE_PLAN_GROUP:
                retStr = "500";
                msgStr = "${patrol_route_addRouteWarnByGroup}";
                break;
        }
        // The outcome goes into the response body, so the method returns null instead of naming a
        // view.
        writerRetResult(retStr, msgStr);

        return null;
    }

    /**
     * 删除巡更路线
     *
     * @return
     */
    @LogDB(items = {
            @LogDBItem(idsNameInReq = "ids", entityClass = "PatrolRoute", entityFields = "name")})
    public String del() {

        // The raw ids string from the request is passed on unparsed; the biz splits and deletes
        // it.
        String ids = request.getParameter("ids");
        biz.del(ids);
        writerRetResult(this.retStr, this.msgStr);
        return null;
    }

    /**
     * 通过ID获取巡更路线信息
     *
     * @return
     */
    public String getById() {
        try {
            // A missing or non-numeric id throws here; the catch below still returns the edit
            // page, and the finally block sets editPage on both paths.
            int id = Integer.parseInt(request.getParameter("id"));
            PatrolRoute tempPatrolRoute = biz.get(id);

            //获取巡更人员
            PatrolGroup tempPatrolGroup;
            PersPerson tempPatrolPerson;
            // The one id column holds either a person id or a group id; personType decides which
            // biz resolves it, and any other type sets neither attribute.
            if ((tempPatrolRoute.getPatrolPersonGroupId()) != null) {
                if (tempPatrolRoute.getPersonType() == PatrolConstUtil.ROUTE_PERSONNEL) {
                    tempPatrolPerson = persPersonBiz.findUniqueBy("id", tempPatrolRoute.getPatrolPersonGroupId());
                    request.setAttribute("tempPatrolPerson", tempPatrolPerson);
                } else if (tempPatrolRoute.getPersonType() == PatrolConstUtil.ROUTE_GROUP) {
                    tempPatrolGroup = patrolGroupBiz.findUniqueBy("id", tempPatrolRoute.getPatrolPersonGroupId());
                    request.setAttribute("tempPatrolGroup", tempPatrolGroup);
                }
            }

            request.setAttribute("tempPatrolRoute", tempPatrolRoute);

            //关联巡更点
            Map<String, String> map = biz.getPatrolRoutePointList(id, tempPatrolRoute.getOrderType());

            // The biz returns all point data as strings keyed by name; each key is copied to a
            // request attribute of the same name for the page.
            request.setAttribute("routePointJsonArray", map.get("routePointJsonArray"));
            request.setAttribute("filterPointIds", map.get("filterPointIds"));
            request.setAttribute("aveDeviationTime", map.get("aveDeviationTime"));
            request.setAttribute("aveIntervalTime", map.get("aveIntervalTime"));
        } catch (Exception e) {
            logger.error("exception", e);
            return "editPage";
        } finally {
            request.setAttribute("editPage", true);
        }
        return "editPage";
    }

    public String validateRouteName() throws Exception {
        if (Validator.isNotNull(request.getParameter("name"))) {
            // When a name is given and it equals the bound name (ignoring case and trimming), no
            // lookup runs and isExist keeps its earlier value; the written flag is true when
            // biz.isExist finds no match.
            if (!patrolRoute.getName().equalsIgnoreCase(request.getParameter("name").trim())) {

                isExist = !biz.isExist(patrolRoute);
            }
        } else {

            isExist = !biz.isExist(patrolRoute);
        }
        this.writerRetResult(isExist);

        return null;
    }

    @LogDBItem(idsNameInReq = "ids", entityClass = "PatrolRoute", entityFields = "name")
    public String enable() {
        // Uses the inherited ids field bound from the request, not a parameter read here; disable
        // works the same way.
        biz.enable(ids);
        this.writerRetResult(this.retStr, this.msgStr);

        return null;
    }

    public String getAllJsonData() {
        JSONArray jsonArray = biz.getAllJsonData();
        printWriter(jsonArray);
        return null;
    }

    public String disable() {
        biz.disable(ids);
        this.writerRetResult(this.retStr, this.msgStr);

        return null;
    }

    /**
     * 选择人员编辑
     *
     * @return
     */
    public String getRoutePerson() {
        String selPersonId = request.getParameter("id");

        // With no id selected the picker filters on FILTER_PERSON_IDS; once an id is present the
        // filter is an empty string.
        if (Validator.isNull(selPersonId)) {
            request.setAttribute("filterPersonIds", AccConstUtil.FILTER_PERSON_IDS);
        } else {
            request.setAttribute("filterPersonIds", "");
        }
        return "editRoutePerson";
    }

    /**
     * 选择巡更组编辑
     *
     * @return
     */
    public String getRoutePatrolGroup() {
        String selGroupId = request.getParameter("id");

        // Same rule as getRoutePerson, under the same filterPersonIds attribute name, but it
        // returns the group picker view.
        if (Validator.isNull(selGroupId)) {
            request.setAttribute("filterPersonIds", AccConstUtil.FILTER_PERSON_IDS);
        } else {
            request.setAttribute("filterPersonIds", "");
        }
        return "editRoutePatrolGroup";
    }

    /**
     * 获取巡更路线列表
     *
     * @return
     */
    public String getSelect() {
        // Builds a one-level tree: a root with id 0 and an item array holding one {id, text,
        // open:"1"} node per route.
        JSONObject jsonRouteTree = new JSONObject();
        try {
            List<PatrolRoute> routeList = biz.getAll();
            jsonRouteTree.put("id", 0);
            JSONArray routeArr = new JSONArray();
            for (PatrolRoute route : routeList) {
                JSONObject routeObj = new JSONObject();
                routeObj.put("id", route.getId());
                routeObj.put("text", route.getName());
                routeObj.put("open", "1");
                routeArr.put(routeObj);
            }
            jsonRouteTree.put("item", routeArr);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        printWriter(jsonRouteTree);
        return null;
    }

    public PatrolRoute getPatrolRoute() {
        return patrolRoute;
    }

    public void setPatrolRoute(PatrolRoute patrolRoute) {
        this.patrolRoute = patrolRoute;
    }

    public String getRouteInfo() {
        return routeInfo;
    }

    public void setRouteInfo(String routeInfo) {
        this.routeInfo = routeInfo;
    }

    /**
     * 查看巡更路线当前状态以决定是否能编辑
     *
     * @return
     */
    public String checkRouteStatus() {
        String routeId = request.getParameter("routeId");
        Date now = new Date();
        // Passes null for isEdit, whereas edit forwards the isEdit request parameter.
        biz.checkRouteStatus(routeId, now, null);
        this.writerRetResult(this.retStr, this.msgStr);
        return null;
    }

    /**
     * 验证每圈所需时间
     */
    public void checkRoundMinute() {
        String planId = request.getParameter("planId");
        // A missing timeValue counts as 0, so the biz checks the plan with a round time of zero.
        int timeValue = Integer.parseInt(Validator.isNotNull(request.getParameter("timeValue")) ? request.getParameter("timeValue") : "0");
        boolean flag = biz.checkRoundMinute(planId, timeValue);
        this.writerRetResult(flag);
    }

    /**
     * 验证是超过两段时间的相差值，如：巡更路线有ABC三个巡更点，A-B需要2分钟，B-C需要5分钟，那么相差就为5-2=3分钟
     */
    public void checkTime() {
        String planId = request.getParameter("planId");
        // There is no default here, unlike checkRoundMinute; a missing deviationTime throws
        // NumberFormatException.
        int deviationTime = Integer.parseInt(request.getParameter("deviationTime"));
        // Always 0; the biz receives no timeout allowance from this handler.
        int timeout = 0;// 有效的超时时间
        boolean flag = biz.checkTime(planId, deviationTime, timeout);
        this.writerRetResult(flag);
    }
}
