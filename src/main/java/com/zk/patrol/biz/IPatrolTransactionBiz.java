package com.zk.patrol.biz;

import com.zk.acc.entity.AccTransaction;
import com.zk.bll.biz.ITransactionBiz;
import com.zk.patrol.entity.PatrolPoint;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolRoutePoint;
import com.zk.patrol.entity.PatrolShift;
import com.zk.patrol.entity.PatrolTotal;
import com.zk.patrol.entity.PatrolTransaction;
import com.zk.pers.entity.PersPerson;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Business contract for patrol transactions, building on the card-event transaction contract.
 */
public interface IPatrolTransactionBiz extends ITransactionBiz<PatrolTransaction>{

	/**
	 * <创建json树>
	 * @param connectHql
	 * @param filterField
	 * @return
	 */
	public JSONObject createFieldJsonTree(String connectHql, String filterField);

	/**
	 * <根据路线id删除对应的统计表中的数据>
	 * @param connectHql
	 * @param currentDate
	 */
	public void delTransDataByParam(String connectHql, String currentDate);

	/**
	 * <从日志中提取数据写入日志表时要执行的语句>
	 * @param queryConditions
	 * @return
	 */
	public String getTransDataHqlByParam(String queryConditions);

	/**
	 * <根据时间段取得应巡次数 > 
	 * @param route						正被统计的路线
	 * @param pin
	 * @param flag
	 * @param total						统计表对象
	 * @param patrolPersonsSize
	 * @return
	 * @throws ParseException 
	 * @throws JSONException 
	 */
	public PatrolTotal getPatrolTotalTimesByTrans(PatrolRoute route, String pin, String flag, PatrolTotal total, int patrolPersonsSize) throws ParseException, JSONException;

	/**
	 * <根据时间段判断精准巡更时间在该时间段中的第几班次>
	 * @param shift										班次
	 * @param route										正被判断的路线
	 * @param planStartDate									生效时间
	 * @param planRoutePoints							存放路线中巡更点对象的集合
	 * @return 例如：map(Shift => 2,()route = > 15,Tag => 3)
	 * @throws ParseException 
	 */
	public HashMap<String, Object> setShiftPeriod(PatrolShift shift, PatrolRoute route,Date planStartDate,List<PatrolRoutePoint> planRoutePoints) throws ParseException;

	/**
	 * <根据时间段写入apppatrolTotal中应刷次数, 每条记录对应一个时间段>
	 * @param shiftDates					存放多个班次时间段的map集合
	 * @param route						正被判断的路线
	 * @param pin
	 * @param flag
	 * @param total						统计表统计巡更次数
	 * @param patrolPersonsSize
	 * @return									
	 */
	public PatrolTotal setTotalPatrolTimes(HashMap<String, Object> shiftDates, PatrolRoute route, String pin, String flag, PatrolTotal total, int patrolPersonsSize);

	/**
	 * <根据时间段获取巡更班次和应巡更时间>
	 * @param route						正被判断的路线
	 * @param shiftStartDate
	 * @param shiftEndDate
	 * @return										
	 */
	public HashMap<String, Object> setShiftPeriodByRouteDisOrder(PatrolRoute route, Date shiftStartDate, Date shiftEndDate);

	/**
	 * <根据时间段获取巡更班次和范围>
	 * @param route						正被判断的路线
	 * @param shiftStartDate
	 * @param shiftEndDate
	 * @param planRoutePoints
	 * @return 例如：map(Shift => 2,()route = > 15,Tag => 3)									
	 */
	public HashMap<String, Object> setShiftPeriodByRouteOrder(PatrolRoute route, Date shiftStartDate, Date shiftEndDate,List<PatrolRoutePoint> planRoutePoints);

	/**
	 * <从基本日志记录基本信息记录到实时日志表>
	 * @param accTransObj								基本日志对象
	 */
	public void getAccRTLog(AccTransaction accTransObj);

	/**
	 * <判断读卡事件是否在启用路线的范围内，进而保证仅在启用路线时间范围内进行巡更>
	 * @param routeList
	 * @param accTransactionTime
	 * @return									
	 */
	public List<PatrolRoute> getEnableRoutes(List<PatrolRoute> routeList, Timestamp accTransactionTime);

	/**
	 * <取得应该存放日志的day>
	 * @param eventTime						事件时间
	 * @return									key1：班次; day
	 */
	public Map<String, List<String>> getPlanKeyList(Date eventTime) throws Exception;

	/**
	 * <事件时间是否处于本身班次中>
	 * @param route					巡更路线对象
	 * @param eventTime				事件时间
	 * @return	map									返回key1: day; shift; isFind; 
	 * 												key2: startTime; endTime; flag;
	 * 												key3: startCal; endCal; 
	 */
	public HashMap<String, Object> isEventTimeInShifts(PatrolRoute route, Timestamp eventTime);

	/**
	 * <存入redis中的日志的唯一标识码>
	 * @param patrolTrans
	 * @return									
	 */
	public String createUniqueKey(PatrolTransaction patrolTrans);

	/**
	 * <根据评价时间判断在哪个班次并取得班次起始时间日历对象> 
	 * @param patrolShifts			班次集合
	 * @param patrolRoute				正在被判断的路线
	 * @param planKeyDate				计划巡更开始时间
	 * @param eventTime				评价时间
	 * @return									返回map：(isFind, shift, date(起始时间的日历对象))
	 */
	public HashMap<String, Object> isEventTimeInShiftsByPlanStartDate(Set<PatrolShift> patrolShifts,
			PatrolRoute patrolRoute, Date planKeyDate, Calendar eventTime) throws ParseException;

	/**
	 *
	 * <根据卡信息设置该卡Reader的状态>
	 * @param shiftDatas 当前班次
	 * @param route 相应路线
	 * @param point 巡更点
	 * @param eventDate 事件时间
	 * @param planDate
	 * @param eventPerson 人员
	 */
	public String setPatrolPointStatusInRedis(HashMap<String, Object> shiftDatas,
			PatrolRoute route, PatrolPoint point, Date eventDate, Calendar planDate, PersPerson eventPerson) throws JSONException;

	/**
	 * <根据卡信息设置该卡Reader的状态>
	 * @param shiftDatas 当前班次
	 * @param route 相应路线
	 * @param point 巡更点
	 * @param eventDate 事件时间
	 * @param eventPersonPin
	 * @param redis_route_info_key
	 * @param redis_route_info_field
	 */
	public int setPatrolPointStatusDetail(HashMap<String, Object> shiftDatas,
			PatrolRoute route, PatrolPoint point, Date eventDate,
			String eventPersonPin, String redis_route_info_key, String redis_route_info_field);

	/**
	 * <判断整个路线是否超时>
	 * @param shiftMap
	 * @param route
	 * @param eventTime
	 * @return
	 */
	public short isTimeoutInRouteSet(HashMap<String, Object> shiftMap,
			PatrolRoute route, Date eventTime);

	/**
	 *
	 * <保存或者更新路线状态到Redis中>
	 * @param shiftDatas 当前班次的map
	 * @param route 相应路线
	 * @param point 巡更点
	 * @param eventDate 事件时间
	 * @param routeInfo
	 * @param eventPerson 人员
	 * @param redis_route_info_key
	 * @param redis_route_info_field 
	 */
	public JSONObject updateRouteInfoToRedis(HashMap<String, Object> shiftDatas,
			PatrolRoute route, PatrolPoint point, Date eventDate, String routeInfo, PersPerson eventPerson, String redis_route_info_key, String redis_route_info_field) throws JSONException;

	/**
	 * <根据轮循超时时间计算班次的理论结束时间>
	 * @param route 路线
	 * @param shiftStartCal  班次的起始时间
	 * @param shiftEndCal  当前班次的结束时间
	 * @param shiftEndDateExtra 班次的结束时间
	 * @param routeExtraTime 刷卡点的理论结束时间比起始时间大的分钟数
	 * @return
	 */
	public Calendar setShiftEndCalByRoundMinute(PatrolRoute route, Calendar shiftStartCal, Calendar shiftEndCal, Date shiftEndDateExtra, int routeExtraTime);

	/**
	 * <根据人员编号从redis中获取巡更点的状态>
	 * @param shiftDatas
	 * @param patrolPointId
	 * @param redis_route_info_key
	 * @param redis_route_info_field
	 * @return
	 */
	public int getPatrolPointStatusFromRedis(HashMap<String, Object> shiftDatas,	int patrolPointId, String redis_route_info_key, String redis_route_info_field);

	/**
	 * <重新整合empsinfo内容>
	 * @param points
	 * @param eventPerson
	 * @param eventDate
	 * @param status
	 * @param pointIndex
	 * @return
	 */
	public JSONArray formatEmpsInfo(JSONArray points,
			PersPerson eventPerson, Date eventDate, int status, int pointIndex);

	/**
	 * <查询该路线在该班次中地应巡总次数>
	 * @param normalTrans
	 * @param patrolGroupMode
	 * @param patrolPersonsSize
	 * @param flag
	 * @param pin
	 * @return
	 */
	public List<Integer>  totalRealPatrolTimes(List<PatrolTransaction> normalTrans,
			short patrolGroupMode, int patrolPersonsSize, String flag, String pin);

	/**
	 * <查询该班次中的错误巡更次数>
	 * @param wrongTrans
	 * @param flag
	 * @param pin
	 * @return
	 */
	public short totalWrongPatrolTimes(List<PatrolTransaction> wrongTrans,
			String flag, String pin);

	/**
	 * <查询在该班次中某人漏卡的次数或乱序三个点>
	 * @param realPatrolInfo
	 * @param wrongTrans 现存基本日志
	 * @param shouldPatrolTimes
	 * @param flag
	 * @param patrolGroupMode
	 * @param patrolPersonsSize
	 * @return
	 */
	public short totalLackPatrolTimes(List<Integer> realPatrolInfo,List<PatrolTransaction> wrongTrans,short shouldPatrolTimes, String flag, short patrolGroupMode, int patrolPersonsSize);

	/**
	 * <查询该路线下的该班次的基本日志>
	 * @param route
	 * @param pointId
	 * @param shiftStartCal
	 * @param shiftEndCal
	 * @return
	 */
	public List<PatrolTransaction> getTransByParams(PatrolRoute route,
			Integer pointId, Calendar shiftStartCal, Calendar shiftEndCal);

}
