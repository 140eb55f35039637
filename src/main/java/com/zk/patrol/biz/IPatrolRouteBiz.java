package com.zk.patrol.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.patrol.entity.PatrolPerson;
import com.zk.patrol.entity.PatrolPoint;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.pers.entity.PersPerson;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;

/**
 * Business contract for patrol routes: their points, access levels, enable and disable state, and
 * time-order checks.
 */
public interface IPatrolRouteBiz extends IBaseBiz<PatrolRoute>{

	/**
	 * <校验是否存在交集>
	 * @param route
	 * @param routeInfo
	 * @return
	 */
	public String validateIsExistIntersect(PatrolRoute route, String routeInfo);

	/**
	 * <编辑路线>
	 * @param route
	 * @param routeInfo
	 */
	public void editRoute(PatrolRoute route, String routeInfo);

	/**
	 * <保存路线>
	 * @param route
	 * @return
	 */
	public PatrolRoute saveOrUpdateRoute(PatrolRoute route);

	/**
	 * <保存点 >
	 * @param route
	 * @param routeInfo
	 */
	public void saveRoutePoints(PatrolRoute route, String routeInfo);

	/**
	 * <删除巡更路线>
	 * @param keys
	 */
	public void del(String keys);

	/**
	 * <获取所有路线信息>
	 * @return json数组
	 */
	public JSONArray getAllJsonData();

	/**
	 * <路线启用>
	 * @param keys
	 */
	public void enable(String keys);

	/**
	 * <路线禁用>
	 * @param keys
	 */
	public void disable(String keys);

	/**
	 * <获取路线包含的巡更点及巡更点下的级别和人员空间id>
	 * @param patrolRouteId						巡更路线id
	 * @param orderType					路线的顺序类型
	 * @return Map集合
	 * 				map1	rows	当前类
	 * 				map2	total	总记录数
	 */
	public Map<String, String> getPatrolRoutePointList(Integer patrolRouteId, Short orderType)
			throws JSONException;

	/**
	 * <给人员分配级别>
	 * @param person
	 * @param addAccLevelIds  级别id数组
	 * @param delAccLevelIds
	 * @param originAccLevelIds
	 */
	public void assignLevel(PersPerson person, String addAccLevelIds, String delAccLevelIds, String originAccLevelIds);

	/**
	 * <获取路线对应级别的id>
	 * @param patrolRouteId
	 * @return
	 */
	public List<Integer> getAccLevelIds(Integer patrolRouteId);

	/**
	 * <根据级别Id删除未使用的级别>
	 * @param delRouteLevelList
	 * @param patrolRouteList
	 * @param delPerson
	 */
	public void delNoUseAccLevel(List<Integer> delRouteLevelList,
			List<PatrolRoute> patrolRouteList,PersPerson delPerson);


	/**
	 * <获取所有路线信息>
	 * @return
	 */
	public List<PatrolRoute> getRouteList(PatrolRoute route);

	/**
	 * <获取与人员相关的巡更路线>
	 * @param pin
	 * @param patrolPoint
	 * @return
	 */
	public List<PatrolRoute> getPatrolRouteByPersAndPoint(String pin, PatrolPoint patrolPoint);

	/**
	 * <根据人员信息检查路线状态>
	 * @param routeIds
	 * @param now
	 * @param isEdit
	 */
	public void checkRouteStatus(String routeIds, Date now, String isEdit);

	/**
	 * <根据人员id获取与其对应的路线>
	 * @param routeId
	 * @param person
	 * @return
	 */
	public Set<PatrolRoute> getRouteListByPerson(int routeId, PatrolPerson person);

	/**
	 * <根据路线id获取状态>
	 * @param routeId
	 * @return
	 */
	public List<Short> getRouteStatusByRouteId(int routeId);

	/**
	 * <校验路线巡更点的时间是否间隔过大>
	 * @param planId
	 * @param timeValue						时间间距
	 * @return
	 */
	public boolean checkRoundMinute(String planId, int timeValue);

	/**
	 * <判断路线中点的顺序是否乱序>
	 * @param planId						计划id
	 * @param deviationTime				偏差时间
	 * @param timeout
	 * @return
	 */
	public boolean checkTime(String planId, int deviationTime, int timeout);

	/**
	 * <根据巡更计划id获取对应的巡更路线>
	 * @param routeId
	 * @param personType
	 * @param personGroupId
	 * @return
	 */
	public List<PatrolRoute> findRouteByPersonGroupId(Integer routeId, short personType, Integer personGroupId);

	/**
	 * <获取启用的巡更计划中的在用的路线>
	 * @param date							巡更计划失效时间
	 * @return
	 */
	public List<PatrolRoute> getEnableStatisticPatrolPlan(Date date);
}
