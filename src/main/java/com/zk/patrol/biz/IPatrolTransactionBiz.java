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
	 * @param routeId
	 * @param personId
	 * @return
	 */
	public JSONObject createFieldJsonTree(String routeId, String personId);

	/**
	 * <根据路线id删除对应的统计表中的数据>
	 * @param routeId
	 * @param hql
	 */
	public void delTransDataByParam(String routeId, String hql);

	/**
	 * <从日志中提取数据写入日志表时要执行的语句>
	 * @param oldCon
	 * @return
	 */
	public String getTransDataHqlByParam(String oldCon);

	/**
	 * <根据时间段取得应巡次数 > 
	 * @param route						正被统计的路线
	 * @param startTime
	 * @param endTime
	 * @param temp						统计表对象
	 * @param flag
	 * @return
	 * @throws ParseException 
	 * @throws JSONException 
	 */
	public PatrolTotal getPatrolTotalTimesByTrans(PatrolRoute route, String startTime, String endTime, PatrolTotal temp, int flag) throws ParseException, JSONException;

	/**
	 * <根据时间段判断精准巡更时间在该时间段中的第几班次>
	 * @param temp										班次
	 * @param route										正被判断的路线
	 * @param validDate									生效时间
	 * @param routePoints							存放路线中巡更点对象的集合
	 * @return 例如：map(Shift => 2,()route = > 15,Tag => 3)
	 * @throws ParseException 
	 */
	public HashMap<String, Object> setShiftPeriod(PatrolShift temp, PatrolRoute route,Date validDate,List<PatrolRoutePoint> routePoints) throws ParseException;

	/**
	 * <根据时间段写入apppatrolTotal中应刷次数, 每条记录对应一个时间段>
	 * @param shiftMap					存放多个班次时间段的map集合
	 * @param route						正被判断的路线
	 * @param startTime					有效事件开始时间
	 * @param endTime					有效事件结束时间
	 * @param temp						统计表统计巡更次数
	 * @param clockVal
	 * @return									
	 */
	public PatrolTotal setTotalPatrolTimes(HashMap<String, Object> shiftMap, PatrolRoute route, String startTime, String endTime, PatrolTotal temp, int clockVal);

	/**
	 * <根据时间段获取巡更班次和应巡更时间>
	 * @param route						正被判断的路线
	 * @param currentDate1				卡事件日志时间
	 * @param nextDay
	 * @return										
	 */
	public HashMap<String, Object> setShiftPriodByRouteDisOrder(PatrolRoute route, Date currentDate1, Date nextDay);

	/**
	 * <根据时间段获取巡更班次和范围>
	 * @param route						正被判断的路线
	 * @param currentDate1				卡事件日志时间
	 * @param nextDay					第二天的时间
	 * @param routePoints
	 * @return 例如：map(Shift => 2,()route = > 15,Tag => 3)									
	 */
	public HashMap<String, Object> setShiftPriodByRouteOrder(PatrolRoute route, Date currentDate1, Date nextDay,List<PatrolRoutePoint> routePoints);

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
	 * @param shiftMap 当前班次
	 * @param route 相应路线
	 * @param accPatrolPoint 巡更点
	 * @param eventTime 事件时间
	 * @param empsInfo
	 * @param person 人员
	 */
	public String setPatrolPointStatusInRedis(HashMap<String, Object> shiftMap,
			PatrolRoute route, PatrolPoint accPatrolPoint, Date eventTime, Calendar empsInfo, PersPerson person) throws JSONException;

	/**
	 * <根据卡信息设置该卡Reader的状态>
	 * @param shiftMap 当前班次
	 * @param route 相应路线
	 * @param accPatrolPoint 巡更点
	 * @param eventTime 事件时间
	 * @param timeoutArryStr  未巡时间段
	 * @param personName
	 * @param oldStatusInRedis
	 */
	public int setPatrolPointStatusDetail(HashMap<String, Object> shiftMap,
			PatrolRoute route, PatrolPoint accPatrolPoint, Date eventTime,
			String timeoutArryStr, String personName, String oldStatusInRedis);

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
	 * @param shiftMap 当前班次的map
	 * @param route 相应路线
	 * @param accPatrolPoint 巡更点
	 * @param eventTime 事件时间
	 * @param timeoutArryStr 未巡时间段
	 * @param person 人员
	 * @param errorStatusFlag 乱序或漏卡标识
	 * @param nextShifCalInfo 
	 */
	public JSONObject updateRouteInfoToRedis(HashMap<String, Object> shiftMap,
			PatrolRoute route, PatrolPoint accPatrolPoint, Date eventTime, String timeoutArryStr, PersPerson person, String errorStatusFlag, String nextShifCalInfo) throws JSONException;

	/**
	 * <根据轮循超时时间计算班次的理论结束时间>
	 * @param route 路线
	 * @param date  班次的起始时间
	 * @param currentShiftCalender  当前班次的起始时间
	 * @param shiftEdTime 班次的结束时间
	 * @param oldTimeOffset 刷卡点的理论结束时间比起始时间大的毫秒数
	 * @return
	 */
	public Calendar setShiftEndCalByRoundMinute(PatrolRoute route, Calendar date, Calendar currentShiftCalender, Date shiftEdTime, int oldTimeOffset);

	/**
	 * <根据人员编号从redis中获取巡更点的状态>
	 * @param shiftMap
	 * @param status
	 * @param empsInfo
	 * @param oldStatusInRedis
	 * @return
	 */
	public int getPatrolPointStatusFromRedis(HashMap<String, Object> shiftMap,	int status, String empsInfo, String oldStatusInRedis);

	/**
	 * <重新整合empsinfo内容>
	 * @param oldJsonArr
	 * @param person
	 * @param evTime
	 * @param tail
	 * @param head
	 * @return
	 */
	public JSONArray formatEmpsInfo(JSONArray oldJsonArr,
			PersPerson person, Date evTime, int tail, int head);

	/**
	 * <查询该路线在该班次中地应巡总次数>
	 * @param transactions
	 * @param totalTimes
	 * @param routeShiftFirst
	 * @param routeShiftStart
	 * @param routeShiftEnd
	 * @return
	 */
	public List<Integer>  totalRealPatrolTimes(List<PatrolTransaction> transactions,
			short totalTimes, int routeShiftFirst, String routeShiftStart, String routeShiftEnd);

	/**
	 * <查询该班次中的错误巡更次数>
	 * @param transactions
	 * @param routeShiftStart
	 * @param routeShiftEnd
	 * @return
	 */
	public short totalWrongPatrolTimes(List<PatrolTransaction> transactions,
			String routeShiftStart, String routeShiftEnd);

	/**
	 * <查询在该班次中某人漏卡的次数或乱序三个点>
	 * @param patrolRecords
	 * @param transactions 现存基本日志
	 * @param lackTimes
	 * @param startCal
	 * @param personId
	 * @param routeId
	 * @return
	 */
	public short totalLackPatrolTimes(List<Integer> patrolRecords,List<PatrolTransaction> transactions,short lackTimes, String startCal, short personId, int routeId);

	/**
	 * <查询该路线下的该班次的基本日志>
	 * @param route
	 * @param personId
	 * @param startTimeCal
	 * @param endTimeCal
	 * @return
	 */
	public List<PatrolTransaction> getTransByParams(PatrolRoute route,
			Integer personId, Calendar startTimeCal, Calendar endTimeCal);

}
