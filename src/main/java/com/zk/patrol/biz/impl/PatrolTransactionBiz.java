/*
 * Computes patrol statistics and live point states for patrol routes from stored swipe records and
 * a route snapshot kept in Redis. For totals, getPatrolTotalTimesByTrans builds a time window for
 * each shift through setShiftPeriod and setShiftPeriodByRouteDisOrder, then setTotalPatrolTimes
 * adds up normal, wrong, lacking and absent counts from totalRealPatrolTimes,
 * totalWrongPatrolTimes and totalLackPatrolTimes. For live swipes, getEnableRoutes and
 * isEventTimeInShifts find the route and shift that match a swipe. setPatrolPointStatusInRedis
 * then loads the route JSON, updates it through updateRouteInfoToRedis, setPatrolPointStatusDetail
 * and formatEmpsInfo, and writes it back. The methods pass shift windows to each other in a
 * HashMap under the keys "shiftStartCal", "shiftEndCal" and "eventShift".
 */
package com.zk.patrol.biz.impl;

import com.zk.acc.biz.IAccDeviceVerifyModeBiz;
import com.zk.acc.entity.AccTransaction;
import com.zk.bll.biz.impl.TransactionBiz;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.IPatrolGroupBiz;
import com.zk.patrol.biz.IPatrolPersonBiz;
import com.zk.patrol.biz.IPatrolPlanBiz;
import com.zk.patrol.biz.IPatrolPointBiz;
import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.biz.IPatrolRoutePointBiz;
import com.zk.patrol.biz.IPatrolShiftBiz;
import com.zk.patrol.biz.IPatrolTotalBiz;
import com.zk.patrol.biz.IPatrolTransactionBiz;
import com.zk.patrol.dao.IPatrolTransactionDao;
import com.zk.patrol.entity.PatrolGroup;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolPoint;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolRoutePoint;
import com.zk.patrol.entity.PatrolShift;
import com.zk.patrol.entity.PatrolTotal;
import com.zk.patrol.entity.PatrolTransaction;
import com.zk.patrol.redis.impl.PatrolRTMonitorStore;
import com.zk.patrol.util.DateUtil;
import com.zk.patrol.util.PatrolConstUtil;
import com.zk.patrol.util.PatrolRedisUtil;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that uses the inherited dao for every transaction query; the injected biz beans
 * and the Redis store give it plans, shifts, groups and route points, and it keeps no state of its
 * own between calls.
 */
@Service
public class PatrolTransactionBiz extends TransactionBiz<PatrolTransaction, IPatrolTransactionDao> implements
        IPatrolTransactionBiz {
    public static Logger logger = Logger.getLogger(PatrolTransactionBiz.class);

    /**
     * Gives the route's points in ascending id order; positions in that list set the expected
     * order for ordered routes and fix the first and last point for partly ordered ones.
     */
    @Autowired
    private IPatrolRoutePointBiz routePointsBiz;
    @Autowired
    private IPatrolPersonBiz patrolPersonBiz;
    @Autowired
    private IPatrolRouteBiz patrolRouteBiz;
    @Autowired
    private IPatrolTotalBiz patrolTotalBiz;
    @Autowired
    private IPersPersonBiz persPersonBiz;
    @Autowired
    private IPatrolPointBiz patrolPointBiz;
    @Autowired
    private IPatrolGroupBiz patrolGroupBiz;
    @Autowired
    private IAccDeviceVerifyModeBiz accDeviceVerifyModeBiz;
    /**
     * Reads and writes the cached route JSON in a Redis hash, using a plan-type key and a field
     * built from plan, date or day, route id and cross-day flag.
     */
    @Autowired
    private PatrolRTMonitorStore patrolRTMonitorStore;
    @Autowired
    private PatrolDeviceBiz deviceBiz;

    /** 巡更班次 */
    @Autowired
    private IPatrolShiftBiz patrolShiftBiz;
    /** 巡更组 */
    @Autowired
    private IPatrolGroupBiz groupBiz;
    /**
     * Only the first plan returned for a route is ever used in this class.
     */
    @Autowired
    private IPatrolPlanBiz patrolPlanBiz;

    /*
     * (non-Javadoc)
     * 
     * @see com.zk.patrol.biz.IPatrolTransactionBiz#createFieldJsonTree(java.lang.String,
     * java.lang.String)
     */
    @Override
    public JSONObject createFieldJsonTree(String connectHql, String filterField) {
        // Builds a tree with root id 0 whose "item" array holds one node per value returned by the
        // dao; each value is used as both the id and the text, and every node starts open.
        JSONObject fieldsJson = new JSONObject();
        try {
            fieldsJson.put("id", 0);
            JSONArray fieldJsonArray = new JSONArray();
            List<?> fieldList = dao.getTransactionTreeData(connectHql, filterField);
            for (Object field : fieldList) {
                // Null values are skipped, so the tree never holds a node without an id.
                if (Validator.isNull(field)) {
                    continue;
                }
                JSONObject fieldJson = new JSONObject();
                fieldJson.put("id", field);
                fieldJson.put("text", field);
                fieldJson.put("open", 1);
                fieldJsonArray.put(fieldJson);
            }
            fieldsJson.put("item", fieldJsonArray);
        } catch (Exception e) {
            // The checked JSONException from put is wrapped, so callers see only unchecked
            // failures.
            throw new RuntimeException(e);
        }
        return fieldsJson;
    }

    /**
     * Hands the HQL condition and date to the dao, which does the delete.
     */
    @Override
    public void delTransDataByParam(String connectHql, String currentDate) {
        this.dao.delTransDataByParam(connectHql, currentDate);
    }

    /**
     * Returns the HQL the dao builds from the given conditions, unchanged.
     */
    @Override
    public String getTransDataHqlByParam(String queryConditions) {
        return this.dao.getTransDataHqlByParam(queryConditions);
    }

    /**
     * 获取总统计是 应巡,正常巡更,路线错误,未巡点,超时点,漏巡，赋值
     *
     * @param total
     * @param route
     * @throws JSONException
     */
    @Override
    public PatrolTotal getPatrolTotalTimesByTrans(PatrolRoute route, String pin, String flag, PatrolTotal total,
            int patrolPersonsSize) throws ParseException, JSONException {
        // The number of route points is the should-patrol count for one shift, before the group
        // and shift multipliers are applied.
        List<PatrolRoutePoint> planRoutePoints = routePointsBiz.findBy("patrolRoute.id", route.getId(), "id", true);
        HashMap<String, Object> shiftDates = new HashMap<String, Object>();

        // Resets every counter on the given total, so nothing it held before is kept; the shift
        // loop below then adds into these fields.
        total.setShouldPatrolTimes((short) planRoutePoints.size());
        total.setRealPatrolTimes((short) 0);
        total.setLackPatrolTimes((short) 0);
        total.setWrongPatrolTimes((short) 0);
        total.setTimeOutTimes((short) 0);
        total.setAbsencePatrolTimes((short) 0);

        Set<PatrolShift> patrolShifts = route.getPatrolPlan().getPatrolShifts();
        // Windows are anchored to today, or to yesterday when the plan crosses midnight, so a
        // 22:00 to 06:00 shift checked in the morning refers to the shift that began the evening
        // before.
        Date transEventDate = new Date();
        if (patrolShiftBiz.planIsCrossDay(route.getPatrolPlan())) {
            Calendar ca = Calendar.getInstance();
            ca.setTime(new Date());
            ca.add(Calendar.DATE, -1);
            transEventDate = ca.getTime();
        }
        // 巡更组为组内所有人巡更时，应巡点为巡更路线点*巡更组中的人数
        PatrolGroup routeGroup = PatrolConstUtil.ROUTE_GROUP == route.getPersonType()
                ? groupBiz.get(route.getPatrolPersonGroupId()) : null;
        if (routeGroup != null && PatrolConstUtil.PATROLMODEALL == routeGroup.getPatrolMode() && flag.equals("routeTotal")) {
            // In all-members group mode for route totals, the points to patrol are multiplied by
            // the group size, for example 4 points times 3 people gives 12; a deleted group is
            // left out.
            total.setShouldPatrolTimes((short) ((short) planRoutePoints.size()
                    * routeGroup.getPatrolPersonSet().size()));
        }

        // Each shift adds its counts to the running total; because the shift-count multiplier
        // comes after this loop, every lack calculation inside it still sees the per-shift value
        // (for example 4, not 4 times the shift count).
        Iterator<PatrolShift> shiftsIterator = patrolShifts.iterator();
        while (shiftsIterator.hasNext()) {
            PatrolShift shift = shiftsIterator.next();
            shiftDates = setShiftPeriod(shift, route, transEventDate, planRoutePoints);
            // 巡更班次内正常巡更，错误巡次，漏巡，应巡
            total = setTotalPatrolTimes(shiftDates, route, pin, flag, total, patrolPersonsSize);
        }

        // 应巡=路线点*班次数
        total.setShouldPatrolTimes((short) (patrolShifts.size() * total.getShouldPatrolTimes().shortValue()));

        return total;
    }

    /**
     * 根据计划开始日期计算班次的起止时间
     *
     * @param shift
     * @param route
     */
    @Override
    public HashMap<String, Object> setShiftPeriod(PatrolShift shift, PatrolRoute route, Date planStartDate,
            List<PatrolRoutePoint> planRoutePoints) {

        // Shift times carry only a time of day and are joined below to the date of planStartDate
        // as text.
        Time startTime = shift.getStartTime();
        Time endTime = shift.getEndTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String startTimestamp = sdf.format(planStartDate) + " " + startTime.toString();
        String endTimestamp = "";
        HashMap<String, Object> shiftDates = new HashMap<String, Object>();
        // The end moves to the next day when the start is later than the end or the shift is
        // flagged as cross-day; 22:00 to 06:00 on day D gives a window ending at 06:00 on day D+1.
        if (startTime.after(endTime) || shift.getIsCrossDay() == PatrolConstUtil.ISCROSSDAY) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(planStartDate);
            cal.add(Calendar.DATE, 1);
            endTimestamp = sdf.format(new Date(cal.getTimeInMillis())) + " " + endTime.toString();
        } else {
            endTimestamp = sdf.format(planStartDate) + " " + endTime.toString();
        }
        // Both strings are parsed back in the default time zone; a ParseException is logged and
        // rethrown unchecked.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // planRoutePoints is not used; every window comes from the unordered-route rule,
            // widened by the route's deviation and timeout.
            shiftDates = setShiftPeriodByRouteDisOrder(route, sdf.parse(startTimestamp), sdf.parse(endTimestamp));
        } catch (ParseException e) {
            logger.error("ParseException", e);
            throw new RuntimeException(e);
        }
        return shiftDates;
    }

    /**
     * 设置班次内的总刷卡次数
     *
     * @param shiftDates
     * @param route
     * @return
     */
    @Override
    public PatrolTotal setTotalPatrolTimes(HashMap<String, Object> shiftDates, PatrolRoute route, String pin,
            String flag, PatrolTotal total, int patrolPersonsSize) {
        List<PatrolTransaction> allTrans = new ArrayList<PatrolTransaction>();
        Calendar shiftStartCal = null;
        Calendar shiftEndCal = null;
        // Reads the running counters from total so that each shift's result adds to the shifts
        // counted before.
        short realPatrolTimes = total.getRealPatrolTimes();
        short lackPatrolTimes = total.getLackPatrolTimes();
        short wrongPatrolTimes = total.getWrongPatrolTimes();
        short shouldPatrolTimes = total.getShouldPatrolTimes();
        short absencePatrolTimes = total.getAbsencePatrolTimes();
        // -1 stands for no group mode: the route is not assigned to a group, or the group was not
        // found.
        short patrolGroupMode = -1;

        List<PatrolTransaction> normalTrans = new ArrayList<PatrolTransaction>();
        List<PatrolTransaction> wrongTrans = new ArrayList<PatrolTransaction>();

        // With no shift map the calendars stay null and are passed to the dao as they are;
        // Calendar.after(null) is false, so no lack or absence is added in that case.
        if (Validator.isNotNull(shiftDates)) {
            shiftStartCal = (Calendar) shiftDates.get("shiftStartCal");
            shiftEndCal = (Calendar) shiftDates.get("shiftEndCal");
        }
        // Normal and wrong-route swipes are fetched apart; only their counts and point ids are
        // used below.
        normalTrans = dao.getTrans(route.getId(), shiftStartCal, shiftEndCal, PatrolConstUtil.NORMAL_PATROL);
        wrongTrans = dao.getTrans(route.getId(), shiftStartCal, shiftEndCal, PatrolConstUtil.WRONG_PATROL_ROUTE);
        // The group is loaded by id whatever the person type, but its patrol mode is used only
        // when the route is assigned to a group.
        PatrolGroup patrolGroup = groupBiz.get(route.getPatrolPersonGroupId());
        if (patrolGroup != null && PatrolConstUtil.ROUTE_GROUP == route.getPersonType()) {
            patrolGroup = groupBiz.get(route.getPatrolPersonGroupId());
            patrolGroupMode = patrolGroup.getPatrolMode();
        }

        // Picks the swipes that decide absence: route totals use every swipe on the route, person
        // totals use that pin's swipes, and in any-member group mode a person's shift counts as
        // covered if any member swiped.
        if (!"routeTotal".equals(flag)) {
            if (!("personTotal".equals(flag) && patrolGroupMode == PatrolConstUtil.PATROLMODEANY)) {
                allTrans = dao.getPatPersonTrans(route, pin, shiftStartCal, shiftEndCal);
            } else {
                // 个人未巡
                allTrans = dao.getAllTrans(route, shiftStartCal, shiftEndCal);
            }
        } else {
            allTrans = dao.getAllTrans(route, shiftStartCal, shiftEndCal);
        }

        // The returned list ends with the count; once it is removed the list holds only the ids of
        // the points counted as patrolled, which the lack calculation needs.
        List<Integer> realPatrolInfo = totalRealPatrolTimes(normalTrans, patrolGroupMode, patrolPersonsSize, flag, pin);

        realPatrolTimes += realPatrolInfo.get(realPatrolInfo.size() - 1);
        realPatrolInfo.remove(realPatrolInfo.size() - 1);

        // Wrong swipes are counted once per swipe, not once per point.
        wrongPatrolTimes += totalWrongPatrolTimes(wrongTrans, flag, pin);

        // Starts at 0 so a shift whose widened end has not passed yet adds no lack.
        short lackPatrol = 0;
        // Lack and absence are counted only once the extended shift end has passed; the lack of
        // the shifts counted before is carried forward.
        if (Calendar.getInstance().after(shiftEndCal)) {
            // A shift with no swipe at all counts as one absence, and every point in it counts as
            // lacking, for example all 4 points of a 4-point route.
            if (allTrans.size() == 0) {
                absencePatrolTimes += 1;
                lackPatrol = shouldPatrolTimes;
            } else {
                lackPatrol = totalLackPatrolTimes(realPatrolInfo, wrongTrans, shouldPatrolTimes, flag, patrolGroupMode,
                        patrolPersonsSize);
            }
        }
        // Adds the lack carried over from earlier shifts, since lackPatrol holds only this shift's
        // part.
        lackPatrol += lackPatrolTimes;
        total.setWrongPatrolTimes(wrongPatrolTimes);
        total.setAbsencePatrolTimes(absencePatrolTimes);
        total.setLackPatrolTimes(lackPatrol);
        total.setRealPatrolTimes(realPatrolTimes);

        return total;
    }

    /**
     * 总统计刷卡补巡  刷卡补巡进行点去重
     *
     * @param normalTrans       补巡记录列表
     * @param patrolGroupMode   刷卡类型
     * @param patrolPersonsSize 巡更班组中人数
     * @param flag              总计处理分支
     * @param pin              补巡人
     * @return 返回一个list  集合中的最后一个元素为补巡点个数 ,其余为补巡点
     */
    @Override
    public List<Integer> totalRealPatrolTimes(List<PatrolTransaction> normalTrans, short patrolGroupMode,
            int patrolPersonsSize, String flag, String pin) {

        // Holds ids of points already counted; a point enters it once, so later swipes at it are
        // ignored.
        List<Integer> noRepeatPointList = new ArrayList<Integer>();
        // Pins seen per point, used only in all-members mode.
        Map<Integer, List<String>> noRepeatPinMap = new HashMap<Integer, List<String>>();

        int realPatrolTimes = 0;
        for (PatrolTransaction tran : normalTrans) {
            if (patrolGroupMode == PatrolConstUtil.PATROLMODEALL) {
                // In all-members mode a point is counted only after patrolPersonsSize distinct
                // pins have swiped it. Each of those swipes adds 1 to realPatrolTimes. Every point
                // has a pin list of its own, so swipes at different points never add up.
                List<String> noRepeatPinList = noRepeatPinMap.computeIfAbsent(tran.getPatrolPointId(), point -> new ArrayList<String>());
                // A swipe counts only for a pin not yet seen at that point and while the point is
                // not yet complete.
                if (!noRepeatPinList.contains(tran.getPin()) && !noRepeatPointList.contains(tran.getPatrolPointId())) {
                    if ("routeTotal".equals(flag)) {
                        noRepeatPinList.add(tran.getPin());
                        realPatrolTimes++;
                        // The point is complete once the distinct pins reach the group size; with
                        // 3 members, swipes by A, B, C, A at one point add 3 and the fourth is
                        // skipped.
                        if (noRepeatPinList.size() == patrolPersonsSize) {
                            if (!noRepeatPointList.contains(tran.getPatrolPointId())) {
                                noRepeatPointList.add(tran.getPatrolPointId());
                            }
                        }
                    } else {
                        // For a person total in all-members mode only the given pin's swipes
                        // count, at most one per point, because the point is marked at once; any
                        // flag other than the two handled adds nothing.
                        if (pin.equals(tran.getPin()) && "personTotal".equals(flag)) {
                            realPatrolTimes++;
                            noRepeatPointList.add(tran.getPatrolPointId());
                        }
                    }
                }
            } else {
                // In other modes each distinct point counts once, whoever swiped it; swipes at
                // points 5, 5, 8 give 2.
                if (!noRepeatPointList.contains(tran.getPatrolPointId())
                        && patrolGroupMode != PatrolConstUtil.PATROLMODEALL) {
                    realPatrolTimes++;
                    noRepeatPointList.add(tran.getPatrolPointId());
                }
            }
        }

        // The count is added as the last element, after the point ids; callers must take it off
        // before using the list as ids.
        noRepeatPointList.add(realPatrolTimes);

        return noRepeatPointList;
    }

    /**
     * 总统计中的错误巡更总计
     *
     * @param wrongTrans 补巡记录列表
     * @param flag       总计类型： 个人或者线路
     * @param pin        补巡人 pin
     * @return
     */
    @Override
    public short totalWrongPatrolTimes(List<PatrolTransaction> wrongTrans, String flag, String pin) {
        // "routeTotal" counts every wrong swipe, "personTotal" only those of the given pin, and
        // any other flag gives 0.
        short wrongPatrolTimes = 0;
        for (PatrolTransaction tran : wrongTrans) {
            if ("routeTotal".equals(flag)) {
                wrongPatrolTimes++;
            } else {
                if (pin.equals(tran.getPin()) && "personTotal".equals(flag)) {
                    wrongPatrolTimes++;
                }
            }
        }
        return wrongPatrolTimes;
    }

    /**
     * 总统计下的漏巡点计算(线路、个人)
     *
     * @param realPatrolInfo    正常巡更列表
     * @param wrongTrans        错误巡更列表
     * @param shouldPatrolTimes 应巡点个数
     * @param flag              总统计标识
     * @param patrolGroupMode   巡更组刷卡类型
     * @param patrolPersonsSize 巡更组人数
     * @return
     */
    @Override
    public short totalLackPatrolTimes(List<Integer> realPatrolInfo, List<PatrolTransaction> wrongTrans,
            short shouldPatrolTimes, String flag, short patrolGroupMode, int patrolPersonsSize) {
        short lackPatrolTimes = 0;
        List<PatrolTransaction> wrongTransAtPatrolledPoints = new ArrayList<PatrolTransaction>();
        List<Integer> noRepeatPointList = new ArrayList<Integer>();
        // The list holds the counted point ids once the count has been removed, so its size is the
        // number of points patrolled correctly.
        int size = realPatrolInfo.size();
        // In all-members route totals each completed point stands for one swipe per member, so the
        // size is scaled to match the scaled should-patrol count.
        if ("routeTotal".equals(flag) && patrolGroupMode == PatrolConstUtil.PATROLMODEALL) {
            size = size * patrolPersonsSize;
        }
        // Wrong swipes at points already patrolled correctly are set aside; each other point with
        // a wrong swipe counts once in noRepeatPointList, however many wrong swipes it has.
        for (PatrolTransaction tran : wrongTrans) {
            if (realPatrolInfo.contains(tran.getPatrolPointId())) {
                wrongTransAtPatrolledPoints.add(tran);
            } else {
                if (!noRepeatPointList.contains(tran.getPatrolPointId())) {
                    noRepeatPointList.add(tran.getPatrolPointId());
                }
            }
        }

        if ("routeTotal".equals(flag) && patrolGroupMode == PatrolConstUtil.PATROLMODEALL) {
            // With 3 members, should 12, 2 completed points and 1 other point with wrong swipes:
            // 12 - 6 - 3 = 3. In the plain case, should 4, 2 correct and 1 wrong point give 4 - 2
            // - 1 = 1.
            lackPatrolTimes = (short) (shouldPatrolTimes - size - noRepeatPointList.size() * patrolPersonsSize);
        } else {
            lackPatrolTimes = (short) (shouldPatrolTimes - size - noRepeatPointList.size());
        }
        return lackPatrolTimes;
    }

    /**
     * 路线无序的时间设置
     *
     * @param route
     * @param shiftStartDate
     * @param shiftEndDate
     * @return
     */
    @Override
    public HashMap<String, Object> setShiftPeriodByRouteDisOrder(PatrolRoute route, Date shiftStartDate, Date shiftEndDate) {
        // The window is widened on both sides by deviation plus timeout minutes; a shift from
        // 08:00 to 10:00 with deviation 10 and timeout 5 becomes 07:45 to 10:15.
        int routeExtraTime = route.getDeviationTime() + route.getTimeout();
        Calendar shiftStartCal = Calendar.getInstance();
        shiftStartCal.setTime(shiftStartDate);
        shiftStartCal.add(Calendar.MINUTE, -routeExtraTime);

        Calendar shiftEndCal = Calendar.getInstance();
        shiftEndCal.setTime(shiftEndDate);
        shiftEndCal.add(Calendar.MINUTE, routeExtraTime);
        // With a round time set, the end may be pulled back to the first swipe plus the round
        // time, never later than the widened end kept in shiftEndDateExtra.
        if (route.getRoundMinute() > 0) {
            Date shiftEndDateExtra = new Date(shiftEndCal.getTimeInMillis());
            shiftEndCal = setShiftEndCalByRoundMinute(route, shiftStartCal, shiftEndCal, shiftEndDateExtra,
                    routeExtraTime);
        }

        HashMap<String, Object> shiftDates = new HashMap<String, Object>();
        shiftDates.put("shiftStartCal", shiftStartCal);
        shiftDates.put("shiftEndCal", shiftEndCal);
        return shiftDates;
    }

    /**
     * 路线有序的时间设置
     *
     * @param route
     * @param shiftStartDate
     * @param shiftEndDate
     * @param planRoutePoints
     * @return
     */
    @Override
    public HashMap<String, Object> setShiftPeriodByRouteOrder(PatrolRoute route, Date shiftStartDate, Date shiftEndDate,
            List<PatrolRoutePoint> planRoutePoints) {

        // Loads the route points in id order when the caller gives none.
        if (planRoutePoints == null) {
            planRoutePoints = routePointsBiz.findBy("patrolRoute.id", route.getId(), "id", true);
        }

        Calendar shiftStartCal = Calendar.getInstance();
        shiftStartCal.setTime(shiftStartDate);
        // The start is widened by the first route point's deviation plus the route timeout and the
        // end by the last point's; the route must have at least one point or get(0) throws.
        shiftStartCal.add(Calendar.MINUTE, -(planRoutePoints.get(0).getDeviationTime() + route.getTimeout()));

        Calendar shiftEndCal = Calendar.getInstance();
        shiftEndCal.setTime(shiftEndDate);
        int routeExtraTime = planRoutePoints.get(planRoutePoints.size() - 1).getDeviationTime() + route.getTimeout();
        shiftEndCal.add(Calendar.MINUTE, routeExtraTime);

        Date shiftEndDateExtra = new Date(shiftEndCal.getTimeInMillis());
        // Unlike the unordered variant, this is applied even when the round time is 0; the end
        // then becomes the first swipe plus the extra time, still capped at the widened end.
        shiftEndCal = setShiftEndCalByRoundMinute(route, shiftStartCal, shiftEndCal, shiftEndDateExtra, routeExtraTime);

        HashMap<String, Object> shiftDates = new HashMap<String, Object>();
        shiftDates.put("shiftStartCal", shiftStartCal);
        shiftDates.put("shiftEndCal", shiftEndCal);
        return shiftDates;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zk.patrol.biz.IPatrolTransactionBiz#getAccRTLog(com.zk.acc.entity.AccTransaction)
     */
    @Override
    public void getAccRTLog(AccTransaction accTransaction) {
        try {
            // Only events that carry a card number or a pin go to the patrol event store in Redis.
            if (StringUtils.isNotBlank(accTransaction.getCardNo()) || StringUtils.isNotBlank(accTransaction.getPin())) {
                // 放入巡更事件
                PatrolRedisUtil.putPatTransaction(accTransaction);
            }
        } catch (Exception e) {
            // Any failure is logged and not rethrown, so it never reaches the caller.
            logger.error("Put To Patrol Exception:", e);
        }
    }

    /**
     * @param log
     * @return: Map<String, String>
     * @methodName: getFieldMap
     * @description: 从推送过来的数据中拿出每个字段的key和value
     */
    private Map<String, String> getFieldMap(String log) {
        // Splits a tab-separated line of key=value pairs; the split limit of 2 keeps '=' inside
        // values, so "pin=1\tcard=a=b" gives pin 1 and card "a=b".
        Map<String, String> fieldMap = new HashMap<String, String>();
        String[] tempLogStrArray = log.trim().split("\t");
        String[] tempFieldStr = null;

        for (String fieldStr : tempLogStrArray) {
            tempFieldStr = fieldStr.split("=", 2);

            // A part with no '=' yields a single-element array and throws
            // ArrayIndexOutOfBoundsException here; a repeated key keeps its last value.
            fieldMap.put(tempFieldStr[0], tempFieldStr[1]);
        }
        return fieldMap;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zk.patrol.biz.IPatrolTransactionBiz#getEnableRoutes(java.util.List,
     * java.sql.Timestamp)
     */
    @Override
    public List<PatrolRoute> getEnableRoutes(List<PatrolRoute> allRoutes, Timestamp eventTime) {
        // 获取到达时间点的calendar
        Calendar now = Calendar.getInstance();
        // Two calendars are needed because a cross-day plan is also active on the day after one of
        // its days.
        now.setTimeInMillis(eventTime.getTime());

        // 获取到达时间点前一天的 calendar
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTimeInMillis(eventTime.getTime());
        lastDay.add(Calendar.DAY_OF_MONTH, -1);

        List<PatrolRoute> enablePatrolRoutes = new ArrayList<PatrolRoute>();
        // Starts from every route and removes the ones that fail; remove takes out only the first
        // equal entry, so a route listed twice stays once.
        enablePatrolRoutes.addAll(allRoutes);
        PatrolPlan patrolPlan = new PatrolPlan();
        for (PatrolRoute route : allRoutes) {
            // Only the first plan of a route is checked.
            List<PatrolPlan> patrolPlans = patrolPlanBiz.getPatrolPlansByRouteId(route.getId());
            // Disabled routes and routes with no plan are dropped; a plan whose cycle type matches
            // none of the three branches keeps the route.
            if (route.getStatus() != PatrolConstUtil.ROUTE_STATUS_DISABLE && patrolPlans.size() != 0) {
                patrolPlan = patrolPlans.get(0);
                if (patrolPlan.getCycleType() == PatrolConstUtil.DATE_PLAN) {
                    // Fixed-date plans compare the whole date; a cross-day plan also takes the day
                    // after its end date.
                    if (patrolShiftBiz.planIsCrossDay(patrolPlan)) {
                        if (!(patrolTotalBiz.isStatisticInDatePlan(now, patrolPlan) || patrolTotalBiz
                                .isStatisticInDatePlan(lastDay, patrolPlan))) {
                            enablePatrolRoutes.remove(route);
                        }
                    } else {
                        if (!patrolTotalBiz.isStatisticInDatePlan(now, patrolPlan)) {
                            enablePatrolRoutes.remove(route);
                        }
                    }
                } else if (patrolPlan.getCycleType() == PatrolConstUtil.WEEKS_PLAN) {
                    if (patrolShiftBiz.planIsCrossDay(patrolPlan)) {
                        if (!(patrolTotalBiz.isStatisticInWeekPlan(now, patrolPlan) || patrolTotalBiz
                                .isStatisticInWeekPlan(lastDay, patrolPlan))) {
                            enablePatrolRoutes.remove(route);
                        }
                    } else {
                        if (!patrolTotalBiz.isStatisticInWeekPlan(now, patrolPlan)) {
                            enablePatrolRoutes.remove(route);
                        }
                    }
                } else if (patrolPlan.getCycleType() == PatrolConstUtil.MONTH_PLAN) {
                    if (patrolShiftBiz.planIsCrossDay(patrolPlan)) {
                        if (!(patrolTotalBiz.isStatisticInMonthPlan(now, patrolPlan) || patrolTotalBiz
                                .isStatisticInMonthPlan(lastDay, patrolPlan))) {
                            enablePatrolRoutes.remove(route);
                        }
                    } else {
                        if (!patrolTotalBiz.isStatisticInMonthPlan(now, patrolPlan)) {
                            enablePatrolRoutes.remove(route);
                        }
                    }
                }
            } else {
                enablePatrolRoutes.remove(route);
            }
        }
        return enablePatrolRoutes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zk.patrol.biz.IPatrolTransactionBiz#isEventTimeInShifts(com.zk.patrol.entity.Route,
     * java.sql.Timestamp)
     */
    @Override
    public HashMap<String, Object> isEventTimeInShifts(PatrolRoute route, Timestamp eventTime) {

        // The result always holds "eventShift", null when the swipe fits no shift.
        PatrolShift patrolShift = null;
        HashMap<String, Object> shiftDatas = new HashMap<String, Object>();
        // 校验刷卡时间是否在可用的计划中
        // 获取到刷卡时间点的 calendar 对象
        List<PatrolPlan> patrolPlans = patrolPlanBiz.getPatrolPlansByRouteId(route.getId());
        // With no plan the route has no shifts, so the map is returned holding only the null
        // shift.
        if (patrolPlans.size() == 0) {
            shiftDatas.put("eventShift", patrolShift);
            return shiftDatas;
        }
        // Only the first plan is checked, matching getEnableRoutes.
        PatrolPlan patrolPlan = patrolPlans.get(0);
        Calendar eventTimeCal = Calendar.getInstance();
        eventTimeCal.setTimeInMillis(eventTime.getTime());
        Set<PatrolShift> patrolShifts = patrolPlan.getPatrolShifts();
        // A separate calendar, because it is moved back a day below while eventTimeCal must keep
        // the actual swipe time.
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(eventTime.getTime());
        Date planStartDate = null;

        if (patrolPlan.getCycleType() == PatrolConstUtil.DATE_PLAN) {
            // 校验刷卡时间是否在规定日期内
            if (patrolTotalBiz.isStatisticInDatePlan(nowCal, patrolPlan)) {
                // 刷卡时间是否在班次对应的时间段内
                planStartDate = nowCal.getTime();
                shiftDatas = isEventTimeInShiftsByPlanStartDate(patrolShifts, route, planStartDate, eventTimeCal);
                patrolShift = (PatrolShift) shiftDatas.get("eventShift");
                // A match on the swipe's own day wins, and yesterday is not checked.
                if (patrolShift != null) {
                    shiftDatas.put("eventShift", patrolShift);
                    return shiftDatas;
                }
            }
            // 校验昨天规定的时间是否能对应到今天是刷卡时间之后
            nowCal.add(Calendar.DATE, -1);
            // Yesterday is checked only for cross-day plans, so a swipe at 02:00 can match a shift
            // that started at 22:00 the evening before.
            if (patrolShiftBiz.planIsCrossDay(patrolPlan)
                    && patrolTotalBiz.isStatisticInDatePlan(nowCal, patrolPlan)) {
                planStartDate = new Date(nowCal.getTimeInMillis());
                shiftDatas = isEventTimeInShiftsByPlanStartDate(patrolShifts, route, planStartDate, eventTimeCal);
                patrolShift = (PatrolShift) shiftDatas.get("eventShift");
            }

        } else if (patrolPlan.getCycleType() == PatrolConstUtil.WEEKS_PLAN) {
            // Same two-step check as the date plan, using the week rule.
            if (patrolTotalBiz.isStatisticInWeekPlan(nowCal, patrolPlan)) {
                planStartDate = nowCal.getTime();
                shiftDatas = isEventTimeInShiftsByPlanStartDate(patrolShifts, route, planStartDate, eventTimeCal);
                patrolShift = (PatrolShift) shiftDatas.get("eventShift");
                if (patrolShift != null) {
                    shiftDatas.put("eventShift", patrolShift);
                    return shiftDatas;
                }
            }
            // 校验昨天规定的时间是否能对应到今天是刷卡时间之后
            nowCal.add(Calendar.DATE, -1);
            if (patrolShiftBiz.planIsCrossDay(patrolPlan)
                    && patrolTotalBiz.isStatisticInWeekPlan(nowCal, patrolPlan)) {
                planStartDate = new Date(nowCal.getTimeInMillis());
                shiftDatas = isEventTimeInShiftsByPlanStartDate(patrolShifts, route, planStartDate, eventTimeCal);
                patrolShift = (PatrolShift) shiftDatas.get("eventShift");
            }
        } else if (patrolPlan.getCycleType() == PatrolConstUtil.MONTH_PLAN) {
            // Same two-step check, using the month rule.
            if (patrolTotalBiz.isStatisticInMonthPlan(nowCal, patrolPlan)) {
                planStartDate = nowCal.getTime();
                shiftDatas = isEventTimeInShiftsByPlanStartDate(patrolShifts, route, planStartDate, eventTimeCal);
                patrolShift = (PatrolShift) shiftDatas.get("eventShift");
                if (patrolShift != null) {
                    shiftDatas.put("eventShift", patrolShift);
                    return shiftDatas;
                }
            }
            // 校验昨天规定的时间是否能对应到今天是刷卡时间之后
            nowCal.add(Calendar.DATE, -1);
            if (patrolShiftBiz.planIsCrossDay(patrolPlan)
                    && patrolTotalBiz.isStatisticInMonthPlan(nowCal, patrolPlan)) {
                planStartDate = new Date(nowCal.getTimeInMillis());
                shiftDatas = isEventTimeInShiftsByPlanStartDate(patrolShifts, route, planStartDate, eventTimeCal);
                patrolShift = (PatrolShift) shiftDatas.get("eventShift");
            }
        }

        // When nothing matched, the map may still hold the start and end calendars of the last
        // shift tried, so callers must test "eventShift" and not the calendars.
        shiftDatas.put("eventShift", patrolShift);
        return shiftDatas;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zk.patrol.biz.IPatrolTransactionBiz#createUniqueKey(com.zk.patrol.entity.PatrolTransaction
     * )
     */
    @Override
    public String createUniqueKey(PatrolTransaction tran) {
        // Joins nine fields with underscores; a null field shows up as the text "null", so two
        // records differing only in null against "null" give the same key.
        StringBuffer uniqueKey = new StringBuffer();
        uniqueKey.append(tran.getDevSn()).append("_").append(tran.getEventTime()).append("_")
                .append(tran.getEventNo()).append("_").append(tran.getVerifyModeNo()).append("_")
                .append(tran.getPin()).append("_").append(tran.getCardNo()).append("_")

                .append(tran.getEventPointId()).append("_").append(tran.getRouteId()).append("_")
                .append(tran.getPatrolPointId());
        return uniqueKey.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zk.patrol.biz.IPatrolTransactionBiz#isEventTimeInShiftsByPlanStartDate(java.util.
     * Set, com.zk.patrol.entity.Route, java.util.Date, java.util.Calendar)
     */
    @Override
    public HashMap<String, Object> isEventTimeInShiftsByPlanStartDate(Set<PatrolShift> patrolShifts, PatrolRoute route,
            Date planStartDate, Calendar eventTimeCal) {

        PatrolShift patrolShift = null;
        HashMap<String, Object> shiftDatas = new HashMap<String, Object>();

        // Shifts are tried in the Set's own order and the first window that contains the swipe
        // wins, which decides the result when widened windows overlap.
        Iterator<PatrolShift> shiftsIterator = patrolShifts.iterator();
        Calendar shiftStartCal = null;
        Calendar shiftEndCal = null;
        while (shiftsIterator.hasNext()) {
            PatrolShift shift = shiftsIterator.next();
            // Passing null route points is fine because setShiftPeriod does not use them.
            shiftDatas = setShiftPeriod(shift, route, planStartDate, null);
            if (!Validator.isNotNull(shiftDatas)) {
                continue;
            }
            shiftStartCal = (Calendar) shiftDatas.get("shiftStartCal");
            shiftEndCal = (Calendar) shiftDatas.get("shiftEndCal");
            // Both ends are inclusive; since windows are widened, a swipe up to deviation plus
            // timeout minutes before the shift start still matches.
            if ((shiftStartCal.compareTo(eventTimeCal) <= 0) && (eventTimeCal.compareTo(shiftEndCal) <= 0)) {
                patrolShift = shift;
                shiftDatas.put("eventShift", patrolShift);
                break;
            }
        }
        return shiftDatas;
    }

    /**
     * Collects the cached plan fields active on the given day, by type, including plans from the
     * day before that cross midnight.
     */
    @Override
    public Map<String, List<String>> getPlanKeyList(Date dateTime) throws Exception {

        Map<String, List<String>> planKeyMap = new HashMap<String, List<String>>();// 巡更计划map
        List<String> planDateKeyList = new ArrayList<String>();// 年月日
        List<String> planWeekKeyList = new ArrayList<String>();// 周
        List<String> planMonthKeyList = new ArrayList<String>();// 月
        // Weekday number of the given date; week fields are matched on it.
        int dayOfWeek = DateUtil.getWeekOfDate(dateTime);// 今天日期为星期几
        String planDate = EnvironmentUtil.fmtShortDate(dateTime);
        // The day before the given date, for cross-day plans that began then.
        Calendar planCal = DateUtil.beforeOrAfterCalendar(DateUtil.parseDate(planDate), 0, 0, -1);
        String previousDate = EnvironmentUtil.fmtShortDate(planCal.getTime());// 前一天
        /** 固定日期 */
        Set<Object> allPlanCycleDateKeySet = patrolRTMonitorStore.getFieldByKey(PatrolConstUtil.PATROL_PLAN_TYPE_DATE);
        // Each field is split on '_', so the indexes used below assume the field layout noted
        // further down.
        for (Object planDateKey : allPlanCycleDateKeySet) {
            String planDateKeyStr = (String) planDateKey;
            String planDateKeyArr[] = planDateKeyStr.split("_");
            // A field for today's date is always taken; one for yesterday only if its cross-day
            // flag is set.
            if (planDateKeyStr.startsWith(String.format(PatrolConstUtil.PATROL_PLAN, PatrolConstUtil.DATE_PLAN, planDate))) {
                planDateKeyList.add(planDateKeyStr);
            } else if (planDateKeyStr.startsWith(String.format(PatrolConstUtil.PATROL_PLAN, PatrolConstUtil.DATE_PLAN,
                    previousDate))) { // 昨天的计划
                // 日期_当前日期_线路_6_跨天
                if (planDateKeyArr[5].equals(PatrolConstUtil.ISCROSSDAY + "")) {
                    planDateKeyList.add(planDateKeyStr);
                }
            }
        }

        /** 固定周日期 */
        Set<Object> allPlanCycleWeeksKeySet = patrolRTMonitorStore.getFieldByKey(PatrolConstUtil.PATROL_PLAN_TYPE_WEEK);
        // Week fields for today's weekday are always taken, and those for yesterday's weekday only
        // when flagged cross-day.
        int befDayOfWeek = DateUtil.getWeekOfDate(planCal.getTime());// 前一天日期为星期几
        for (Object planWeekKey : allPlanCycleWeeksKeySet) {
            String planWeekKeyStr = (String) planWeekKey;
            String planWeekKeyArr[] = planWeekKeyStr.split("_");
            if (planWeekKeyStr.startsWith(String.format(PatrolConstUtil.PATROL_PLAN, PatrolConstUtil.WEEKS_PLAN, dayOfWeek))) {
                planWeekKeyList.add(planWeekKeyStr);
            } else if (planWeekKeyStr.startsWith(String.format(PatrolConstUtil.PATROL_PLAN, PatrolConstUtil.WEEKS_PLAN,
                    befDayOfWeek))) {
                if (planWeekKeyArr[5].equals(PatrolConstUtil.ISCROSSDAY + "")) {
                    planWeekKeyList.add(planWeekKeyStr);
                }
            }
        }

        /** 固定月期 */
        int month = DateUtil.month() - 1;
        // Wraps month 0 round to 11 so the month before the first month is the last one.
        int lastMonth = (month - 1 + 12) % 12;
        int startDateOfMonth = 1;
        // Finds the last day of lastMonth: day 1, one month on, one day back. The calendar keeps
        // the current year, which only matters at the wrap to month 11, and that month always has
        // 31 days.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, lastMonth);
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1);
        int endDateOfMonth = cal.get(Calendar.DATE);

        Set<Object> allPlanCycleMonthKeySet = patrolRTMonitorStore.getFieldByKey(PatrolConstUtil.PATROL_PLAN_TYPE_MONTH);
        for (Object planMonthKey : allPlanCycleMonthKeySet) {
            String planMonthKeyStr = (String) planMonthKey;
            String planMonthKeyArr[] = planMonthKeyStr.split("_");
            // In month fields, index 4 is the start day, 5 the end day and 7 the cross-day flag.
            if (planMonthKeyStr.startsWith(String
                    .format("PATROL_PLAN_%s_%s_", PatrolConstUtil.MONTH_PLAN, month + ""))) { // 今天
                // Taken when the day of the given date lies within start..end; otherwise a
                // cross-day plan is taken when its end day is yesterday's day, so days 10 to 15
                // are still active on the 16th.
                if (dateTime.getDate() >= Integer.parseInt(planMonthKeyArr[4])
                        && dateTime.getDate() <= Integer.parseInt(planMonthKeyArr[5])) {
                    planMonthKeyList.add(planMonthKeyStr);
                } else {
                    if (planMonthKeyArr[7].equals(PatrolConstUtil.ISCROSSDAY + "")
                            && Integer.parseInt(planMonthKeyArr[5]) == planCal.get(Calendar.DATE)) {
                        planMonthKeyList.add(planMonthKeyStr);
                    }
                }
            } else if (planMonthKeyStr.startsWith(String.format("PATROL_PLAN_%s_%s_", PatrolConstUtil.MONTH_PLAN,
                    lastMonth + ""))) {
                // A cross-day plan from last month that covers the whole month is taken, since its
                // last night runs into the first day of this month.
                if (Integer.parseInt(planMonthKeyArr[4]) == startDateOfMonth
                        && Integer.parseInt(planMonthKeyArr[5]) == endDateOfMonth
                        && planMonthKeyArr[7].equals(PatrolConstUtil.ISCROSSDAY + "")) {
                    // 上月整月且跨天的计划
                    planMonthKeyList.add(planMonthKeyStr);
                } else {
                    // Otherwise a cross-day plan from last month is taken when its end day equals
                    // yesterday's day of month.
                    if (planMonthKeyArr[7].equals(PatrolConstUtil.ISCROSSDAY + "")
                            && Integer.parseInt(planMonthKeyArr[5]) == planCal.get(Calendar.DATE)) {
                        // 前一天到今天
                        planMonthKeyList.add(planMonthKeyStr);
                    }
                }
            }
        }
        // 将计划按代号排列
        Collections.sort(planDateKeyList);
        // Sorting is by string, so a field ending "_10" comes before one ending "_2".
        Collections.sort(planWeekKeyList);
        Collections.sort(planMonthKeyList);

        // All three types are always present, with empty lists when nothing matches.
        planKeyMap.put(PatrolConstUtil.PATROL_PLAN_TYPE_DATE, planDateKeyList);
        planKeyMap.put(PatrolConstUtil.PATROL_PLAN_TYPE_WEEK, planWeekKeyList);
        planKeyMap.put(PatrolConstUtil.PATROL_PLAN_TYPE_MONTH, planMonthKeyList);
        return planKeyMap;
    }

    /**
     * Finds the route's cached JSON for the plan's cycle type, updates the swiped point, writes it
     * back and returns the point state; returns null when no cached route exists or the update
     * yields nothing.
     */
    @Override
    public String setPatrolPointStatusInRedis(HashMap<String, Object> shiftDatas, PatrolRoute route, PatrolPoint point,
            Date eventDate, Calendar planDate, PersPerson eventPerson) throws JSONException {
        List<PatrolPlan> patrolPlans = patrolPlanBiz.getPatrolPlansByRouteId(route.getId());
        // With no plan an empty PatrolPlan is used, so the cycle type and cross-day flag come from
        // its defaults.
        PatrolPlan patrolPlan = new PatrolPlan();
        if (patrolPlans.size() > 0) {
            patrolPlan = patrolPlans.get(0);
        }
        short cycleType = patrolPlan.getCycleType();
        // The flag, 1 or 0, is part of the field name, so it must match the flag used when the
        // route was cached or the lookup finds nothing.
        int isCrossDay = patrolShiftBiz.planIsCrossDay(patrolPlan) ? 1 : 0;
        // 固定日期型
        String pDate = EnvironmentUtil.fmtShortDate(planDate.getTime());

        String redis_route_info_key = "";
        String redis_route_info_field = "";
        String pointState = null;
        // 固定日期
        if (PatrolConstUtil.DATE_PLAN == cycleType) {
            redis_route_info_key = PatrolConstUtil.PATROL_PLAN_TYPE_DATE;
            redis_route_info_field = String.format(PatrolConstUtil.PATROL_PLAN_DATEORWEEK, PatrolConstUtil.DATE_PLAN, pDate,
                    route.getId(), isCrossDay);
            String routeInfo = patrolRTMonitorStore.getRouteInfoFromRedis(redis_route_info_key, redis_route_info_field);
            // A blank cache entry means the route is not being watched; nothing is written.
            if (StringUtils.isNotBlank(routeInfo)) {
                JSONObject routeInRedis = updateRouteInfoToRedis(shiftDatas, route, point, eventDate, routeInfo,
                        eventPerson, redis_route_info_key, redis_route_info_field);
                if (routeInRedis != null) {
                    // pointState travels inside the returned JSON only to report it, and is taken
                    // out so the stored snapshot never keeps it.
                    if (routeInRedis.has("pointState")) {
                        pointState = routeInRedis.getString("pointState");
                        routeInRedis.remove("pointState");
                    }
                    patrolRTMonitorStore.putRouteInfoToRedis(redis_route_info_key, redis_route_info_field,
                            routeInRedis.toString());
                }
            }
        } else if (PatrolConstUtil.WEEKS_PLAN == cycleType) {
            // 按周期日期类型
            redis_route_info_key = PatrolConstUtil.PATROL_PLAN_TYPE_WEEK;
            // Calendar's DAY_OF_WEEK minus 1 maps Sunday to 0 through Saturday to 6 for the field.
            redis_route_info_field = String.format(PatrolConstUtil.PATROL_PLAN_DATEORWEEK, PatrolConstUtil.WEEKS_PLAN + "",
                    planDate.get(Calendar.DAY_OF_WEEK) - 1 + "", route.getId() + "", isCrossDay);
            String routeInfo = patrolRTMonitorStore.getRouteInfoFromRedis(redis_route_info_key, redis_route_info_field);
            if (StringUtils.isNotBlank(routeInfo)) {
                JSONObject routeInRedis = updateRouteInfoToRedis(shiftDatas, route, point, eventDate, routeInfo,
                        eventPerson, redis_route_info_key, redis_route_info_field);
                if (routeInRedis != null) {
                    if (routeInRedis.has("pointState")) {
                        pointState = routeInRedis.getString("pointState");
                        routeInRedis.remove("pointState");
                    }
                    patrolRTMonitorStore.putRouteInfoToRedis(redis_route_info_key, redis_route_info_field,
                            routeInRedis.toString());
                }
            }
            // 按月类型
        } else if (PatrolConstUtil.MONTH_PLAN == cycleType) {
            // Calendar months are zero-based, so the field holds 0 for the first month.
            int currentMonth = planDate.get(Calendar.MONTH);
            int startDateOfMonth = 0;
            int endDateOfMonth = 0;
            // Regular mode uses the plan's own start and end days; daily mode spans day 1 to the
            // last day of planDate's month; any other mode leaves both at 0.
            if (PatrolConstUtil.MONTH_PLAN_REGULAR == patrolPlan.getMonthMode()) {
                startDateOfMonth = patrolPlan.getMonthStartDate().shortValue();
                endDateOfMonth = patrolPlan.getMonthEndDate().shortValue();
            } else {
                if (PatrolConstUtil.MONTH_PLAN_DAILY == patrolPlan.getMonthMode()) {
                    // The last-day trick is applied to the current year with planDate's month, as
                    // in getPlanKeyList.
                    Calendar cal = Calendar.getInstance();
                    startDateOfMonth = 1;
                    cal.set(Calendar.MONTH, currentMonth);
                    cal.set(Calendar.DATE, startDateOfMonth);
                    cal.add(Calendar.MONTH, 1);
                    cal.add(Calendar.DATE, -1);
                    endDateOfMonth = cal.get(Calendar.DATE);
                }
            }
            redis_route_info_key = PatrolConstUtil.PATROL_PLAN_TYPE_MONTH;
            redis_route_info_field = String.format(PatrolConstUtil.PATROL_PLAN_MONTH, PatrolConstUtil.MONTH_PLAN,
                    currentMonth + "", startDateOfMonth, endDateOfMonth, route.getId() + "", isCrossDay);
            String routeInfo = patrolRTMonitorStore.getRouteInfoFromRedis(redis_route_info_key, redis_route_info_field);
            if (StringUtils.isNotBlank(routeInfo)) {
                JSONObject routeInRedis = updateRouteInfoToRedis(shiftDatas, route, point, eventDate, routeInfo,
                        eventPerson, redis_route_info_key, redis_route_info_field);
                if (routeInRedis != null) {
                    if (routeInRedis.has("pointState")) {
                        pointState = routeInRedis.getString("pointState");
                        routeInRedis.remove("pointState");
                    }
                    patrolRTMonitorStore.putRouteInfoToRedis(redis_route_info_key, redis_route_info_field,
                            routeInRedis.toString());
                }
            }
        }
        // Null when no update ran, otherwise the state set by updateRouteInfoToRedis.
        return pointState;
    }

    /**
     * Returns 0 when the point is already among the counted points, otherwise normal, overtime or
     * wrong route for the first counted swipe at this point.
     */
    @Override
    public int setPatrolPointStatusDetail(HashMap<String, Object> shiftDatas, PatrolRoute route, PatrolPoint point,
            Date eventDate, String eventPersonPin, String redis_route_info_key, String redis_route_info_field) {

        // Wrong route is the default, kept when no ordering rule accepts the swipe.
        int status = PatrolConstUtil.WRONG_PATROL_ROUTE;
        short routeOrder = route.getOrderType();
        int pointId = point.getId();
        Calendar shiftStartCal = null;
        Calendar shiftEndCal = null;
        Integer pointStatus = 0;

        if (Validator.isNotNull(shiftDatas)) {
            shiftStartCal = (Calendar) shiftDatas.get("shiftStartCal");
            shiftEndCal = (Calendar) shiftDatas.get("shiftEndCal");
        }

        // Every swipe on the route within the window; the order the dao returns sets the order of
        // the counted points.
        List<PatrolTransaction> allTrans = dao.getAllTrans(route, shiftStartCal, shiftEndCal);
        Map<Integer, PatrolTransaction> tempTransMap = new LinkedHashMap<Integer, PatrolTransaction>();
        List<Integer> noRepeatTransList = new ArrayList<Integer>();
        // Builds the ordered list of distinct points already counted, keeping each point's first
        // swipe and leaving out points whose cached status is wrong route or not patrolled; Redis
        // is read once per swipe.
        for (PatrolTransaction tran : allTrans) {
            pointStatus = getPatrolPointStatusFromRedis(shiftDatas, tran.getPatrolPointId(), redis_route_info_key,
                    redis_route_info_field);
            if (!tempTransMap.containsKey(tran.getPatrolPointId())) {
                if (!(Short.parseShort(pointStatus.toString()) == PatrolConstUtil.WRONG_PATROL_ROUTE || Short
                        .parseShort(pointStatus.toString()) == PatrolConstUtil.NO_PATROL)) {
                    tempTransMap.put(tran.getPatrolPointId(), tran);
                    noRepeatTransList.add(tran.getPatrolPointId());
                }
            }
        }
        // A point already counted returns 0, which updateRouteInfoToRedis treats as a repeat
        // swipe.
        if (!(noRepeatTransList.contains(pointId))) {
            List<PatrolRoutePoint> planRoutePoints = routePointsBiz.findBy("patrolRoute.id", route.getId(), "id", true);
            // Adding this point makes the list size its position in the sequence.
            noRepeatTransList.add(pointId);

            // Ordered routes need the n-th distinct point to be the n-th route point: with points
            // A, B, C and A counted, a swipe at B has position 2 and index 1 is B, so it is
            // normal. This branch makes no timeout check.
            if (PatrolConstUtil.ORDER == routeOrder) {
                pointStatus = getPatrolPointStatusFromRedis(shiftDatas, pointId, redis_route_info_key,
                        redis_route_info_field);
                int listSize = noRepeatTransList.size();
                if (planRoutePoints.get(listSize - 1).getPatrolPoint().getId() == pointId) {
                    // 有序路线中刷点顺序与路线设定一致时为正常巡更
                    status = PatrolConstUtil.NORMAL_PATROL;
                }
            } else {
                // Partly ordered modes look only at the route's first and last points.
                PatrolPoint planFirstPoint = planRoutePoints.get(0).getPatrolPoint();
                PatrolPoint planLastPoint = planRoutePoints.get(planRoutePoints.size() - 1).getPatrolPoint();
                // The first point must be the first distinct point and may appear nowhere else;
                // the other points may come in any order after it.
                if (route.getOrderType() == PatrolConstUtil.FIRST_DISORDER) {
                    if (noRepeatTransList.size() == 1 && planFirstPoint.getId().equals(pointId)) {
                        status = PatrolConstUtil.NORMAL_PATROL;
                    } else if (noRepeatTransList.size() > 1 && !planFirstPoint.getId().equals(pointId)) {
                        status = PatrolConstUtil.NORMAL_PATROL;
                    }
                } else if (route.getOrderType() == PatrolConstUtil.LAST_DISORDER) {
                    if (noRepeatTransList.size() == planRoutePoints.size() && planLastPoint.getId().equals(pointId)) {
                        status = PatrolConstUtil.NORMAL_PATROL;
                    } else if (noRepeatTransList.size() < planRoutePoints.size()
                            && !planLastPoint.getId().equals(pointId)) {
                        status = PatrolConstUtil.NORMAL_PATROL;
                    }
                } else if (route.getOrderType() == PatrolConstUtil.FIRSTLAST_DISORDERLY) {
                    status = PatrolConstUtil.NORMAL_PATROL;
                    if (noRepeatTransList.size() == 1 && pointId != planFirstPoint.getId().intValue()
                            || noRepeatTransList.size() == planRoutePoints.size()
                            && pointId != planLastPoint.getId().intValue()) {
                        status = PatrolConstUtil.WRONG_PATROL_ROUTE;
                    } else if (noRepeatTransList.size() != 1 && pointId == planFirstPoint.getId().intValue()
                            || noRepeatTransList.size() != planRoutePoints.size()
                            && pointId == planLastPoint.getId().intValue()) {
                        status = PatrolConstUtil.WRONG_PATROL_ROUTE;
                    }
                } else if (route.getOrderType() == PatrolConstUtil.ALL_DISORDER) {
                    status = PatrolConstUtil.NORMAL_PATROL;
                }

                // Only swipes accepted as normal are checked for overtime.
                if (status == PatrolConstUtil.NORMAL_PATROL) {
                    // 验证是否存在超时的情况
                    status = isTimeoutInRouteSet(shiftDatas, route, eventDate);
                }
            }
        } else {
            status = 0;
        }
        return status;
    }

    @Override
    public short isTimeoutInRouteSet(HashMap<String, Object> shiftDatas, PatrolRoute route, Date eventDate) {
        short status = PatrolConstUtil.NORMAL_PATROL;
        Calendar shiftStartCal = null;
        Calendar shiftEndCal = null;
        // With no timeout every swipe in the window is normal.
        if (route.getTimeout() > 0) {
            if (Validator.isNotNull(shiftDatas)) {
                shiftStartCal = (Calendar) shiftDatas.get("shiftStartCal");
                shiftEndCal = (Calendar) shiftDatas.get("shiftEndCal");
            }
            // The calendars are the map's own objects, so the map is changed: the window narrows
            // by the timeout at both ends, and a caller that reuses the map sees it narrowed.
            shiftStartCal.add(Calendar.MINUTE, route.getTimeout().shortValue());
            shiftEndCal.add(Calendar.MINUTE, -route.getTimeout());

            // For a 08:00 to 10:00 shift with deviation 10 and timeout 5, the window 07:45 to
            // 10:15 narrows to 07:50 to 10:10; a swipe at 07:47 is overtime and one at 07:55 is
            // normal.
            if (shiftStartCal.getTime().after(eventDate) || shiftEndCal.getTime().before(eventDate)) {
                status = PatrolConstUtil.OVERTIME_PATROL;
            }
        }
        return status;
    }

    @Override
    public JSONObject updateRouteInfoToRedis(HashMap<String, Object> shiftDatas, PatrolRoute route,
            PatrolPoint point, Date eventDate, String routeInfo, PersPerson eventPerson, String redis_route_info_key,
            String redis_route_info_field) throws JSONException {

        // Starts null, but is set to the parsed JSON below, so the whole route is returned even
        // when the shift or point is not found.
        JSONObject retObjs = null;
        PatrolShift eventShift = null;
        int pointId = point.getId();
        // The status is worked out before the JSON is read: 0 for a repeat, or normal, overtime or
        // wrong route.
        int status = setPatrolPointStatusDetail(shiftDatas, route, point, eventDate, eventPerson.getPin(),
                redis_route_info_key, redis_route_info_field);
        JSONObject routeInRedis = new JSONObject(routeInfo);
        retObjs = routeInRedis;
        if (Validator.isNotNull(shiftDatas)) {
            // The event shift must be present, since its id is read in the loop.
            eventShift = (PatrolShift) shiftDatas.get("eventShift");
        }
        JSONArray patrolShifts = (JSONArray) routeInRedis.get("patrolShifts");
        JSONArray points = new JSONArray();
        JSONArray emps = null;
        int pointState = status;
        for (int j = 0; j < patrolShifts.length(); j++) {
            if (eventShift.getId().intValue() == patrolShifts.getJSONObject(j).getInt("id")) {
                points = patrolShifts.getJSONObject(j).getJSONArray("patrolPoints");
                // A shift with no points gives null, so the caller writes nothing back.
                if (points.length() <= 0) {
                    // 班次下没有巡更点时不更新
                    retObjs = null;
                    break;
                }
                for (int i = 0; i < points.length(); i++) {
                    if (pointId != points.getJSONObject(i).getInt("pointId")) {
                        continue;
                    }
                    // 单点唯一与组内所有人默认正常刷卡状态
                    if (!routeInRedis.has("patrolMode") && status == 0) {
                        emps = formatEmpsInfo(points, eventPerson, eventDate, status, i);
                        points.getJSONObject(i).put("emps", emps);
                        pointState = PatrolConstUtil.NORMAL_PATROL;
                        routeInRedis.put("pointState", pointState);
                        retObjs = routeInRedis;
                        break;
                    } else {
                        emps = formatEmpsInfo(points, eventPerson, eventDate, status, i);
                        JSONObject personIds = new JSONObject();
                        short pointStatus = Short.parseShort(points.getJSONObject(i).get("status").toString());
                        // Routes cached with "patrolMode" need several people; a point that is
                        // already normal only gets its person list updated.
                        if (routeInRedis.has("patrolMode")) {
                            if (pointStatus == PatrolConstUtil.NORMAL_PATROL) {
                                pointState = pointStatus;
                                points.getJSONObject(i).put("emps", emps);
                                routeInRedis.put("pointState", pointState);
                                retObjs = routeInRedis;
                                break;
                            }
                            // "AllIds" holds the ids of people who still have to swipe this point;
                            // removing one changes the nested JSON that is written back with the
                            // route.
                            personIds = points.getJSONObject(i).getJSONObject("AllIds");
                            if (Validator.isNotNull(personIds) && personIds.has(eventPerson.getId().toString())) {
                                int id = personIds.getInt(eventPerson.getId().toString());
                                if (id == eventPerson.getId()) {
                                    // A wrong-route swipe stays wrong, and the person stays in the
                                    // list.
                                    if (status == PatrolConstUtil.WRONG_PATROL_ROUTE) {
                                        status = PatrolConstUtil.WRONG_PATROL_ROUTE;
                                    } else if (pointStatus == PatrolConstUtil.WRONG_PATROL_ROUTE
                                            && status == PatrolConstUtil.NORMAL_PATROL) {
                                        status = PatrolConstUtil.WRONG_PATROL_ROUTE;
                                        personIds.remove(eventPerson.getId().toString());
                                        if (personIds.length() == 0) {
                                            status = PatrolConstUtil.NORMAL_PATROL;
                                        }
                                    } else if (pointStatus == PatrolConstUtil.MISS_PATROL) {
                                        status = PatrolConstUtil.MISS_PATROL;
                                        personIds.remove(eventPerson.getId().toString());
                                        if (personIds.length() == 0) {
                                            status = PatrolConstUtil.NORMAL_PATROL;
                                        }
                                    } else {
                                        status = PatrolConstUtil.NO_PATROL;
                                        pointState = PatrolConstUtil.NORMAL_PATROL;
                                        personIds.remove(eventPerson.getId().toString());
                                        if (personIds.length() == 0) {
                                            status = PatrolConstUtil.NORMAL_PATROL;
                                        }
                                    }
                                }
                            } else {
                                // A person not in the list turns the point normal only if nobody
                                // remains and the swipe is normal; otherwise the stored status is
                                // kept.
                                if (personIds.length() == 0 && status == PatrolConstUtil.NORMAL_PATROL) {
                                    status = PatrolConstUtil.NORMAL_PATROL;
                                } else {
                                    status = pointStatus;
                                }
                            }
                        } else {
                            // Without a group mode the point takes this swipe's status directly.
                            pointState = status;
                        }

                        points.getJSONObject(i).put("status", status);
                        points.getJSONObject(i).put("emps", emps);
                        routeInRedis.put("pointState", pointState);
                        retObjs = routeInRedis;
                        break;
                    }
                }
                // Only the first shift with a matching id is looked at.
                break;
            }
        }
        // pointState is always attached to a non-null result; setPatrolPointStatusInRedis takes it
        // out before storing.
        if (retObjs != null) {
            retObjs.put("pointState", pointState);
        }

        return retObjs;
    }

    @Override
    public Calendar setShiftEndCalByRoundMinute(PatrolRoute route, Calendar shiftStartCal, Calendar shiftEndCal,
            Date shiftEndDateExtra, int routeExtraTime) {
        // The first swipe returned in the window sets the start of the round.
        List<PatrolTransaction> trans = this.dao.getAllTrans(route, shiftStartCal, shiftEndCal);
        if (trans.size() > 0) {
            Date shiftFirstEventDate = new Date(trans.get(0).getEventTime().getTime());
            // The end becomes first swipe plus round minutes plus extra time; with a first swipe
            // at 08:10, round 30 and extra 15 that is 08:55, capped at the widened end such as
            // 10:15.
            shiftEndCal.setTime(shiftFirstEventDate);
            shiftEndCal.add(Calendar.MINUTE, route.getRoundMinute().shortValue());
            shiftEndCal.add(Calendar.MINUTE, routeExtraTime);
            if (new Date(shiftEndCal.getTimeInMillis()).after(shiftEndDateExtra)) {
                shiftEndCal.setTime(shiftEndDateExtra);
            }
        }
        // The calendar passed in is changed and returned; with no swipes it is returned unchanged.
        return shiftEndCal;
    }

    /**
     * 在redis中判断之前是否已正常刷卡.
     *
     * @param redis_route_info_key
     * @param redis_route_info_field
     * @return
     */
    @Override
    public int getPatrolPointStatusFromRedis(HashMap<String, Object> shiftDatas, int patrolPointId,
            String redis_route_info_key, String redis_route_info_field) {
        // Returns 0 when the cache entry, the map or its event shift is missing, or on a JSON
        // error.
        int retStatus = 0;
        String routeInfo = patrolRTMonitorStore.getRouteInfoFromRedis(redis_route_info_key, redis_route_info_field);
        PatrolShift eventShift = null;
        JSONObject routeInRedis;
        JSONArray patrolShifts;
        JSONArray points;
        try {
            if (Validator.isNotNull(routeInfo) && Validator.isNotNull(shiftDatas)
                    && Validator.isNotNull(shiftDatas.get("eventShift"))) {
                eventShift = (PatrolShift) shiftDatas.get("eventShift");
                routeInRedis = new JSONObject(routeInfo);
                patrolShifts = (JSONArray) routeInRedis.get("patrolShifts");
                points = new JSONArray();
                for (int j = 0; j < patrolShifts.length(); j++) {
                    if (eventShift.getId().intValue() != patrolShifts.getJSONObject(j).getInt("id")) {
                        continue;
                    }
                    points = patrolShifts.getJSONObject(j).getJSONArray("patrolPoints");
                    if (points.length() > 0) {
                        // If a point id appears more than once in the shift, the last entry's
                        // status is used.
                        for (int i = 0; i < points.length(); i++) {
                            if (patrolPointId == points.getJSONObject(i).getInt("pointId")) {
                                retStatus = points.getJSONObject(i).getInt("status");
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors are printed and 0 is returned.
            e.printStackTrace();
        }

        return retStatus;
    }

    @Override
    public JSONArray formatEmpsInfo(JSONArray points, PersPerson eventPerson, Date eventDate, int status,
            int pointIndex) {
        // The person list is rebuilt instead of edited in place, with the new swipe first and
        // older entries after it.
        JSONArray emps = new JSONArray();
        try {
            JSONArray tempEmps = points.getJSONObject(pointIndex).getJSONArray("emps");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // One more pass than there are stored entries: pass 0 writes the new swipe, pass p
            // copies entry p - 1.
            for (int p = 0; p < tempEmps.length() + 1; p++) {
                JSONObject emp = new JSONObject();
                if (p == 0) { // 如果为第一个人员信息，显示刷卡人信息
                    String personName = "";
                    if (StringUtils.isNotBlank(eventPerson.getName())) {
                        personName += eventPerson.getName().trim();
                    }
                    // 语言包为 1 时不拼接姓氏
                    if (StringUtils.isNotBlank(eventPerson.getLastName())
                            && LicenseCheckUtil.getLanguagePack() != 1) {
                        // A first name "First" and last name "Last" give "First Last"; with only
                        // one of them the other is used alone, without a space.
                        personName += ((StringUtils.isNotBlank(eventPerson.getName())) ? " " : "")
                                + eventPerson.getLastName().trim();
                    }
                    // 如果全名为空，则用pin码代替
                    if (StringUtils.isNotBlank(personName)) {
                        emp.put("name", personName);
                    } else {
                        emp.put("name", eventPerson.getPin());
                    }
                    emp.put("personId", eventPerson.getId());
                    emp.put("patrolTime", sdf.format(eventDate));
                    // A repeat swipe, status 0, is shown as normal.
                    if (status == 0) {
                        emp.put("pointStatus", PatrolConstUtil.NORMAL_PATROL);
                    } else {
                        emp.put("pointStatus", status);
                    }
                } else {
                    int pointStatus = tempEmps.getJSONObject(p - 1).getInt("pointStatus");
                    int personId = tempEmps.getJSONObject(p - 1).getInt("personId");
                    String empName = tempEmps.getJSONObject(p - 1).getString("name");
                    // 相同人员进行刷卡，可覆盖刷卡记录
                    if (eventPerson.getId().intValue() == personId
                            && (pointStatus != PatrolConstUtil.WRONG_PATROL_ROUTE && status != PatrolConstUtil.WRONG_PATROL_ROUTE)) {
                        continue;
                    } else {
                        emp.put("name", empName);
                        emp.put("personId", personId);
                        emp.put("patrolTime", tempEmps.getJSONObject(p - 1).get("patrolTime"));
                        emp.put("pointStatus", pointStatus);
                    }
                }
                emps.put(emp);
            }
        } catch (Exception e) {
            // On any error the entries built so far are returned, which can be an empty array when
            // the point has no "emps" field.
            logger.error("patrolTransactionBiz.formatEmpsInfo", e);
        }
        return emps;
    }

    /**
     * Passes the route, point and window straight to the dao.
     */
    @Override
    public List<PatrolTransaction> getTransByParams(PatrolRoute route, Integer pointId, Calendar shiftStartCal,
            Calendar shiftEndCal) {
        return this.dao.getTransByParams(route, pointId, shiftStartCal, shiftEndCal);
    }

}
