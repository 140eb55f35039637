/*
 * Manages patrol routes for a Spring service layer built on BaseBiz. Saving a route runs in a
 * fixed order. saveOrUpdateRoute calls dao.delRoutePointById for an existing id and then merges
 * the route. saveRoutePoints builds point rows from a JSON array. patrolDataToRedis then receives
 * the saved route. Before saving, validateIsExistIntersect gathers routes that share a person,
 * directly or through a group, via getRouteList and getRouteListByPerson, and lets the plan
 * service decide whether their times intersect. Other methods list plans with an expiry flag,
 * serialize a route's points, check shift lengths and overlaps, and take access levels away from a
 * person when no remaining route uses them.
 */
package com.zk.patrol.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.IPatrolGroupBiz;
import com.zk.patrol.biz.IPatrolPersonBiz;
import com.zk.patrol.biz.IPatrolPlanBiz;
import com.zk.patrol.biz.IPatrolPointBiz;
import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.biz.IPatrolRoutePointBiz;
import com.zk.patrol.biz.IPatrolShiftBiz;
import com.zk.patrol.biz.IPatrolTransactionBiz;
import com.zk.patrol.dao.IPatrolRouteDao;
import com.zk.patrol.entity.PatrolGroup;
import com.zk.patrol.entity.PatrolPerson;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolPoint;
import com.zk.patrol.entity.PatrolRoute;
import com.zk.patrol.entity.PatrolRoutePoint;
import com.zk.patrol.entity.PatrolShift;
import com.zk.patrol.redis.IPatrolDataToRedis;
import com.zk.patrol.util.DateUtil;
import com.zk.patrol.util.PatrolConstUtil;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PatrolRouteBiz extends BaseBiz<PatrolRoute, IPatrolRouteDao>
		implements IPatrolRouteBiz {

	@Autowired
	private IPatrolPlanBiz patrolPlanBiz;
	@Autowired
	private IPatrolPointBiz patrolPointBiz;
	@Autowired
	private IPatrolRoutePointBiz patrolRoutePointBiz;
	@Autowired
	private IPatrolPersonBiz patrolPersonBiz;
	@Autowired
	private IPersPersonBiz persPersonBiz;
	@Autowired
	private IPatrolGroupBiz patrolGroupBiz;
	@Autowired
	private IPatrolDataToRedis patrolDataToRedis;
	@Autowired
	private IPatrolTransactionBiz patrolTranBiz;
	@Autowired
	private IPatrolShiftBiz patrolShiftBiz;

	private Logger logger = Logger.getLogger(this.getClass());

	@Override
	public String validateIsExistIntersect(PatrolRoute patrolRoute,
			String routeInfo) {
		// "22" is what the method returns when the route was saved; any other value from
		// patrolPlanBiz.isExistIntersect is returned instead, and the route is not saved.
		String flag = "22";
		// A route without a plan or without a person/group id skips the intersection lookup and is
		// saved directly.
		if (patrolRoute.getPatrolPlan() != null && patrolRoute.getPatrolPersonGroupId() != null) {
			List<PatrolRoute> existPatrolRouteList = getRouteList(patrolRoute);

			if (existPatrolRouteList != null && existPatrolRouteList.size() > 0) {
				String result = patrolPlanBiz.isExistIntersect(existPatrolRouteList, patrolRoute);
				if(result == "22") {
					editRoute(patrolRoute, routeInfo);
				} else {
					flag = result;
				}
			} else {
				editRoute(patrolRoute, routeInfo);
			}
		} else {
			editRoute(patrolRoute, routeInfo);
		}
		return flag;
	}

	@Override
	public void editRoute(PatrolRoute patrolRoute, String routeInfo) {
		// New and existing routes take the same three steps. The merged instance replaces the
		// argument so that saveRoutePoints and the Redis update see the persisted id.
		if (patrolRoute.getId() == null) {
			patrolRoute = saveOrUpdateRoute(patrolRoute);
			saveRoutePoints(patrolRoute, routeInfo);
			patrolDataToRedis.operateDataToRedis(patrolRoute);
		} else {
			patrolRoute = saveOrUpdateRoute(patrolRoute);
			saveRoutePoints(patrolRoute, routeInfo);
			patrolDataToRedis.operateDataToRedis(patrolRoute);
		}
	}

	@Override
	public PatrolRoute saveOrUpdateRoute(PatrolRoute patrolRoute) {
		if (Validator.isNotNull(patrolRoute) && Validator.isNotNull(patrolRoute.getId())) {
			dao.delRoutePointById(patrolRoute.getId());
		}

		// The returned instance, not the argument, carries the id of a newly created route, so
		// callers must use the return value.
		return merge(patrolRoute);
	}

	@Override
	public void saveRoutePoints(PatrolRoute patrolRoute, String routeInfo) {
		List<PatrolRoutePoint> patrolRoutePointList = new ArrayList<PatrolRoutePoint>();

		try {
			// Without an id no points are written, since each PatrolRoutePoint must reference the
			// route.
			if (Validator.isNotNull(patrolRoute.getId())) {
				// A null routeInfo is treated as an empty array, so the loop does nothing and an
				// empty list is handed to save.
				routeInfo = Validator.isNotNull(routeInfo) ? routeInfo : "[]";
				JSONArray routePointJsonArray = new JSONArray(routeInfo);
				if (Validator.isNotNull(routePointJsonArray)) {
					PatrolRoutePoint patrolRoutePoint = null;
					for (int index = 0; index < routePointJsonArray.length(); index++) {
						patrolRoutePoint = new PatrolRoutePoint();

						JSONObject patrolPointObject = routePointJsonArray.getJSONObject(index);
						// Each element needs intervalTime, deviationTime and checkPointId. For
						// example, {"checkPointId":5,"intervalTime":"10","deviationTime":"3"}
						// links point 5 with interval 10 and deviation 3. A missing key or a
						// non-numeric value throws, and the times must fit in a short.
						String intervalTime = patrolPointObject.getString("intervalTime");
						String deviationTime = patrolPointObject.getString("deviationTime");
						// Appending "" lets checkPointId arrive either as a JSON number or as a
						// string.
						Integer patrolPointId = Integer.parseInt(patrolPointObject.get("checkPointId") + "");

						patrolRoutePoint.setPatrolRoute(patrolRoute);
						PatrolPoint patrolPoint = patrolPointBiz.get(patrolPointId);
						patrolRoutePoint.setPatrolPoint(patrolPoint);
						patrolRoutePoint.setIntervalTime(Short
								.parseShort(intervalTime));
						patrolRoutePoint.setDeviationTime(Short
								.parseShort(deviationTime));
						// Each route point takes the route's status at the time of saving.
						patrolRoutePoint.setStatus(patrolRoute.getStatus());

						patrolRoutePointList.add(patrolRoutePoint);
					}

					// All points are saved in one call after the loop, so a failure on any element
					// means none of this call's points are stored.
					patrolRoutePointBiz.save(patrolRoutePointList);
				}
			}
		} catch (Exception e) {
			// The exception is only logged. The route row stays merged without points, and
			// editRoute still pushes the route to Redis.
			logger.error("===========saveRoutePoints===========", e);
		}
	}

	@Override
	public void del(String ids) {
		// ids is a comma-separated list. Each id is removed in turn: Redis data first, then route
		// points, then the route itself. A non-numeric id throws after earlier ids are already
		// gone.
		if (Validator.isNotNull(ids)) {
			String[] idStr = ids.split(",");
			for (String id : idStr) {
				int routeId = Integer.parseInt(id);
				patrolDataToRedis.delDataFromRedis(routeId);
				dao.delRoutePointByRouteIds(id);
				this.deleteById(routeId);
			}
		}
	}

	@Override
	public JSONArray getAllJsonData() {
		JSONArray jsonArray = new JSONArray();
		List<PatrolPlan> patrolPlanList = patrolPlanBiz.getAll();
		// flag is not reset per plan, so a plan whose cycle type matches none of the three
		// branches reports the previous plan's value.
		boolean flag = false;

		try {
			if (Validator.isNotNull(patrolPlanList)) {
				for (PatrolPlan plan : patrolPlanList) {
					short cycleType = plan.getCycleType();
					JSONObject jsonObject = new JSONObject();

					boolean isCrossDay = patrolShiftBiz.planIsCrossDay(plan);
					List<Time> patrolShiftsList = patrolPlanBiz
							.getPlanShiftTimeSeg(plan.getId());
					// For a cross-day plan the shift end is taken from index 1 of the time-segment
					// list; otherwise the last element is used.
					Time endTime = isCrossDay ? patrolShiftsList.get(1)
							: patrolShiftsList.get(patrolShiftsList.size() - 1);
					Date nowDate = DateUtil.parseDate(EnvironmentUtil
							.getCurrentDate());
					Time nowTime = new Time(DateUtil.parseTime(
							DateUtil.currentTime()).getTime());

					if (cycleType == PatrolConstUtil.DATE_PLAN) {
						flag = patrolPlanBiz.planIsExpireByDate(
								plan.getEndDate(), endTime, isCrossDay,
								nowDate, nowTime);
					} else if (cycleType == PatrolConstUtil.WEEKS_PLAN) {
						// Weekly plans are never marked disabled.
						flag = false;
					} else if (cycleType == PatrolConstUtil.MONTH_PLAN) {
						flag = patrolPlanBiz.planIsExpireByMonth(plan,
								endTime, isCrossDay, nowTime);
					}

					if (flag)
						jsonObject.put("disabled", true);
					else
						jsonObject.put("disabled", false);

					jsonObject.put("planId", plan.getId());
					jsonObject.put("planName", plan.getName());

					jsonArray.put(jsonObject);
				}
			}
			return jsonArray;
		} catch (Exception e) {
			// The checked JSONException from put is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void enable(String ids) {
		// The comma-separated ids string goes to the DAO unchanged.
		dao.updateRouteStatusById(PatrolConstUtil.ROUTE_STATUS_ENABLE, ids);
	}

	@Override
	public void disable(String ids) {
		dao.updateRouteStatusById(PatrolConstUtil.ROUTE_STATUS_DISABLE, ids);
	}

	@Override
	public Map<String, String> getPatrolRoutePointList(Integer id,
			Short orderType) throws JSONException {
		JSONArray arrays = new JSONArray();
		// The "-1," seed keeps filterPointIds non-empty. Points 4 and 7 yield "-1,4,7", and a
		// route with no points yields "-1".
		String filterPointIds = "-1,";
		Map<String, String> map = new HashMap<String, String>();
		String aveDeviationTime = "0";
		String aveIntervalTime = "0";

		int routePointOrder = 1;

		List<PatrolRoutePoint> patrolRoutePointList = dao
				.getPatrolPointList(id);

		if (patrolRoutePointList.size() > 0) {
			for (PatrolRoutePoint patrolRoutePoint : patrolRoutePointList) {
				JSONObject retJson = new JSONObject();
				PatrolPoint patrolPoint = patrolRoutePoint.getPatrolPoint();

				retJson.put("checkPointId", patrolPoint.getId() + "");
				retJson.put("checkPointName", patrolPoint.getName());
				retJson.put("intervalTime",patrolRoutePoint.getIntervalTime());
				retJson.put("deviationTime",patrolRoutePoint.getDeviationTime());
				// Order numbers start at 1 and follow the order of the DAO list.
				retJson.put("routePointOrder", routePointOrder + "");

				arrays.put(retJson);

				filterPointIds += patrolPoint.getId() + ",";
				routePointOrder++;
			}
		}
		// Double quotes become single quotes in the serialized array, e.g.
		// {'checkPointId':'4',...}.
		map.put("routePointJsonArray", arrays.toString().replaceAll("\"", "'"));

		filterPointIds = filterPointIds.substring(0,
				filterPointIds.lastIndexOf(","));
		map.put("filterPointIds", filterPointIds);

		// Both averages are fixed at "0".
		map.put("aveDeviationTime", aveDeviationTime);
		map.put("aveIntervalTime", aveIntervalTime);

		return map;
	}

	@Override
	public void assignLevel(PersPerson person, String addAccLevelIds,
			String delAccLevelIds, String originAccLevelIds) {
		PersPersonBean personBean = new PersPersonBean(person);
		// The person must have a department, since its id is read without a null check.
		personBean.setDeptId(person.getDept().getId());

		List<PersCard> persCardList = new ArrayList<PersCard>(
				person.getPersCardSet());
		// Each card overwrites cardNo on the bean, so only the last card in the set's iteration
		// order is sent.
		for (PersCard persCard : persCardList) {
			String cardNo = persCard.getCardNo();
			String cardHex = PropertiesUtil.getValue("pers.cardHex");

			// When the pers.cardHex property is "1", the decimal card number is converted to
			// lowercase hex, e.g. "255" becomes "ff".
			if (cardHex.equals("1")) {
				cardNo = Long.toHexString(Long.parseLong(cardNo));
			}
			personBean.setCardNo(cardNo);
		}

		personBean.setAccOriginAccLevelIds(originAccLevelIds);
		personBean.setAccAddAccLevelIds(addAccLevelIds);
		personBean.setAccDelAccLevelIds(delAccLevelIds);
		personBean.setAccIsSetValidTime(true);
		// The add, delete and original level id strings reach editPerson through the bean, with
		// valid-time setting switched on.
		persPersonBiz.editPerson(personBean);
	}

	@Override
	public List<Integer> getAccLevelIds(Integer patrolRouteId) {
		return dao.getAccLevelByRouteId(patrolRouteId);
	}

	/**
	 * The levels of delRouteLevelList that no route linked to delPerson, either directly or
	 * through a group, still uses are removed from that person.
	 */
	@Override
	public void delNoUseAccLevel(List<Integer> delRouteLevelList,
			List<PatrolRoute> patrolRouteList, PersPerson delPerson) {
		// delLevelList stays null unless at least one route is linked to the person, and in that
		// case no levels are removed.
		List<Integer> delLevelList = null;
		for (PatrolRoute route : patrolRouteList) {
			// For a personnel route the field holds a person id; for a group route it holds a
			// group id.
			int personGroupId = route.getPatrolPersonGroupId();
			List<Integer> routeLevelList = getAccLevelIds(route.getId());

			if (route.getPersonType() == PatrolConstUtil.ROUTE_PERSONNEL
					&& personGroupId == delPerson.getId().intValue()) {
				// delRouteLevelList is reassigned on each match, so the candidate list narrows
				// across routes. For example, starting from [1,2,3], a route using [2] leaves
				// [1,3], and a later route using [3] leaves [1].
				delLevelList = delRouteLevelList = unusedLevels(routeLevelList, delRouteLevelList);
			} else if (route.getPersonType() == PatrolConstUtil.ROUTE_GROUP) {
				List<Object> patrolPersonList = patrolGroupBiz
						.getPersonByGroupId(String.valueOf(personGroupId));
				for (Object personId : patrolPersonList) {
					// Objects.equals matches only when the group entry equals the person id
					// object, so an entry of a different numeric type does not match.
					if (Objects.equals(personId, delPerson.getId())) {
						delLevelList = delRouteLevelList = unusedLevels(routeLevelList,
								delRouteLevelList);
					}
				}
			}
		}

		if (Validator.isNotNull(delLevelList)) {
			String delAccLevelIds = StringUtils.join(delLevelList.toArray(),
					",");

			// Only deletions are requested: the add and original level strings are empty.
			this.assignLevel(delPerson, "", delAccLevelIds, "");
		}
	}

	/**
	 * Returns a new list holding delRouteLevel minus every value in routeLevel. Neither input is
	 * modified, and duplicates not in routeLevel are kept.
	 */
	private List<Integer> unusedLevels(List<Integer> routeLevel,
			List<Integer> delRouteLevel) {
		List<Integer> delAccLevelList = new ArrayList<Integer>(delRouteLevel);
		delAccLevelList.removeAll(routeLevel);
		return delAccLevelList;
	}

	@Override
	public List<PatrolRoute> getRouteList(PatrolRoute patrolRoute) {
		// Sets collapse routes found through several members or paths, using PatrolRoute's equals
		// and hashCode.
		Set<PatrolRoute> existRouteList = new HashSet<PatrolRoute>();
		List<PatrolRoute> routeList = new ArrayList<PatrolRoute>();
		Set<PatrolRoute> tempRouteList = new HashSet<PatrolRoute>();
		
		// A new route (null id) is represented as 0, and a missing person/group id as 0.
		int routeId = Validator.isNull(patrolRoute.getId()) ? 0 : patrolRoute.getId().intValue();
		int personGroupId = Validator.isNull(patrolRoute.getPatrolPersonGroupId()) ? 0 : patrolRoute
				.getPatrolPersonGroupId().intValue();
		
		if (patrolRoute.getPersonType() == PatrolConstUtil.ROUTE_PERSONNEL) {
			PatrolPerson patrolPerson = patrolPersonBiz.get(personGroupId);
			existRouteList = getRouteListByPerson(routeId, patrolPerson);
		} else {
			PatrolGroup patrolGroup = patrolGroupBiz.get(personGroupId);
			Set<PatrolPerson> patrolPersonSet = patrolGroup.getPatrolPersonSet();
			for (PatrolPerson patrolPerson : patrolPersonSet) {
				// existRouteList is overwritten for each member; tempRouteList accumulates them
				// all and is merged back in at the end.
				existRouteList = getRouteListByPerson(routeId, patrolPerson);
				if(Validator.isNotNull(existRouteList)) {
					tempRouteList.addAll(existRouteList);
				}
			}
			
			// For an existing route the DAO lookup also receives its id, as in
			// getRouteListByPerson; a new route uses a plain findBy on type and group id.
			if(patrolRoute.getId() != null) {
				routeList = dao.findRouteByPersonGroupId(routeId, PatrolConstUtil.ROUTE_GROUP, personGroupId);
			} else {
				routeList = this.findBy(new String[] { "personType", "patrolPersonGroupId" },
						new Object[] {PatrolConstUtil.ROUTE_GROUP, personGroupId });
			}
			// Routes assigned to the group itself are added to those found through its members.
			existRouteList.addAll(routeList);			
		}
		
		existRouteList.addAll(tempRouteList);
		
		return new ArrayList<PatrolRoute>(existRouteList);
	}

	@Override
	public List<PatrolRoute> getPatrolRouteByPersAndPoint(String pin,
			PatrolPoint point) {
		List<PatrolRoute> allRouteList = new ArrayList<PatrolRoute>();
		// Returns null, not an empty list, when no person has this pin.
		PersPerson person = persPersonBiz.findUniqueBy("pin", pin);
		
		if(Validator.isNotNull(person)) {
			//人员 相关路线
			List<PatrolRoute> allWithPersonRouteList = getPersonRouteList(person.getId());
			allRouteList.addAll(allWithPersonRouteList);
			
			//组相关路线
			List<PatrolRoute> allWithPersonGroupRouteList = getPersonGroupRouteList(person.getId());
			allRouteList.addAll(allWithPersonGroupRouteList);

			// Removal happens on a copy so that allRouteList can be iterated without concurrent
			// modification.
			List<PatrolRoute> retList = new ArrayList<PatrolRoute>();
			retList.addAll(allRouteList);
			
			String[] routePointPropertyNames = new String[] { "patrolRoute.id", "patrolPoint.id" };
			// The value array is reused on every iteration; only the route id changes.
			Object[] routePointValue = new Object[2];
			
			for (PatrolRoute route : allRouteList) {
   				routePointValue[0] = route.getId();
   				routePointValue[1] = point.getId();
   				// A route is kept only when a route-point row links it with the given point.
   				if (patrolRoutePointBiz.findUniqueByProperties(routePointPropertyNames, routePointValue) == null) {
   					retList.remove(route);
   				}
			}

			return retList;
		}
		return null;
	}

	private List<PatrolRoute> getPersonGroupRouteList(Integer personId) {
		List<PatrolRoute> allRouteList = new ArrayList<PatrolRoute>();
		
		// The person id is used directly as a PatrolPerson id; a person with no patrol record gets
		// an empty list.
		PatrolPerson patrolPerson = patrolPersonBiz.get(personId);
		
		if(patrolPerson != null) {
			Set<PatrolGroup> patrolGroups = patrolPersonBiz.get(personId).getPatrolGroupSet();
			
			String[] propertyNames = new String[] { "personType", "patrolPersonGroupId" };
			for(PatrolGroup patrolGroup : patrolGroups) {
				Object[] valuesByGroup = { PatrolConstUtil.ROUTE_GROUP, patrolGroup.getId() };
				allRouteList.addAll(findBy(propertyNames, valuesByGroup));
			}
		}
		return allRouteList;
	}

	
	private List<PatrolRoute> getPersonRouteList(Integer personId) {
		String[] propertyNames = new String[] { "personType", "patrolPersonGroupId" };
		Object[] values = { PatrolConstUtil.ROUTE_PERSONNEL, personId };
		return findBy(propertyNames, values);
	}

	@Override
	public void checkRouteStatus(String routeIds, Date now, String isEdit) {
		// Every id must be numeric; ids with no matching route are skipped.
		String[] routeIdAry = routeIds.split(",");
		int routesLen = routeIdAry.length;
		PatrolRoute route;
		for(int i = 0; i < routesLen; i++) {
			route = findUniqueBy("id",Integer.parseInt(routeIdAry[i]));
			if(Validator.isNotNull(route)) {
				HashMap<String, Object> shiftDatas = patrolTranBiz.isEventTimeInShifts(route, new Timestamp(now.getTime()));
				// Any route currently inside one of its shifts at now blocks the operation. A
				// non-null isEdit selects the edit message, otherwise the delete message is used.
				if(shiftDatas.get("eventShift") != null) {
					if (Validator.isNotNull(isEdit)) {
						throw new ZKBusinessException("500", "${patrol_route_routeNotAllowEdit}");
					} else {
						throw new ZKBusinessException("500", "${patrol_route_sureToDelThese}");
					}
				}
			}
		}
	}

	@Override
	public Set<PatrolRoute> getRouteListByPerson(int routeId, PatrolPerson person) {
		Set<PatrolRoute> routeList = new HashSet<PatrolRoute>();
		List<PatrolRoute> groupRouteList = new ArrayList<PatrolRoute>();
		List<PatrolRoute> personRouteList = new ArrayList<PatrolRoute>();

		int personId = person.getId();
		// Routes reached through each of the person's groups are collected first, then the
		// person's direct routes.
		if (Validator.isNotNull(person.getPatrolGroupSet())) {
			for (PatrolGroup group : person.getPatrolGroupSet()) {
				groupRouteList = dao.findRouteByPersonGroupId(routeId,PatrolConstUtil.ROUTE_GROUP, group.getId());
				routeList.addAll(groupRouteList);
			}
		}

		// A routeId of 0 marks a new route and uses findBy without a route id.
		if (routeId != 0 && Validator.isNotNull(routeId)) {
			personRouteList = dao.findRouteByPersonGroupId(routeId,PatrolConstUtil.ROUTE_PERSONNEL, personId);
		} else {
			personRouteList = this.findBy(new String[] { "personType", "patrolPersonGroupId" },
					new Object[] { PatrolConstUtil.ROUTE_PERSONNEL, personId });
		}
		routeList.addAll(personRouteList);
		
		return routeList;
	}

	@Override
	public List<Short> getRouteStatusByRouteId(int routeId) {
		return dao.getRouteStatusByRouteId(routeId);
	}

	@Override
	public boolean checkRoundMinute(String planId, int timeValue) {
		int timeInterval = 0;
		int minTime = 0;
		int startTime = 0;
		int endTime = 0;

		if (Validator.isNotNull(planId)) {
			PatrolPlan patrolPlan = patrolPlanBiz.findUniqueBy("id", Integer.parseInt(planId));
			List<PatrolShift> patrolShifts = new ArrayList<PatrolShift>(
					patrolPlan.getPatrolShifts());
			
			if (Validator.isNotNull(patrolShifts)) {
				for (PatrolShift patrolShift : patrolShifts) {
					startTime = patrolShift.getStartTime().getHours() * 60
							+ patrolShift.getStartTime().getMinutes();
					endTime = patrolShift.getEndTime().getHours() * 60
							+ patrolShift.getEndTime().getMinutes();
					if (patrolShift.getIsCrossDay() == PatrolConstUtil.ISCROSSDAY) {
						// A cross-day shift wraps past midnight: 22:00 to 06:00 gives 1440 - 1320
						// + 360 = 480 minutes.
						timeInterval = 1440 - startTime + endTime;
					} else {
						timeInterval = endTime - startTime;
					}
					// The first shift in the list seeds minTime; later shifts replace it only when
					// they are shorter.
					if (patrolShifts.get(0).getId() == patrolShift.getId()
							|| minTime > timeInterval) {
						minTime = timeInterval;
					}
				}
			}
			if (timeValue > minTime) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean checkTime(String planId,int deviationTime,int timeout){
		// Returns true when the shifts, each extended by deviationTime + timeout, do not overlap.
		// A null planId or any exception (only logged) also yields true. Each return !flag yields
		// false.
		boolean flag = true;
		try {
			// The sum is passed to getShiftTimeList as a short, e.g. deviation 5 plus timeout 10
			// gives 15.
			int routeExtraTime = deviationTime + timeout;
			if (Validator.isNotNull(planId)){
				PatrolPlan patrolPlan = patrolPlanBiz.findUniqueBy("id", Integer.parseInt(planId));
				List<PatrolShift> patrolShifts = new ArrayList<PatrolShift>(patrolPlan.getPatrolShifts());
				List<Time> shiftTimeList = new ArrayList<Time>();
				// These bounds split a cross-day interval into an evening part ending at 23:59:59
				// and a morning part starting at 00:00:00.
				Time timeE = new Time(23,59,59);
				Time timeS = new Time(0,0,0);
				
				if(Validator.isNotNull(patrolShifts)){
					for(int i=0;i<=patrolShifts.size()-1;i++){					
						Time startTime = patrolShifts.get(i).getStartTime();
						Time endTime = patrolShifts.get(i).getEndTime();
						
						//加上路线时间之后的时间段检测
						shiftTimeList = patrolPlanBiz.getShiftTimeList(startTime,endTime,(short)routeExtraTime);
						Time sTime = shiftTimeList.get(0);
						Time eTime = shiftTimeList.get(1);	

						short isCross = patrolShifts.get(i).getIsCrossDay();	
						// An extended cross-day shift whose new start is not after its original
						// end would cover the whole day, so it fails immediately.
						if(isCross == PatrolConstUtil.ISCROSSDAY && !sTime.after(endTime)){
							return !flag;
						}
						
						for(int j=i+1;j<=patrolShifts.size()-1;j++){
							short isCrossNext = patrolShifts.get(j).getIsCrossDay();
							Time startTimeNext = patrolShifts.get(j).getStartTime();
							Time endTimeNext = patrolShifts.get(j).getEndTime();
							
							List<Time> shiftTimeListNext = patrolPlanBiz.getShiftTimeList(startTimeNext,endTimeNext,(short)routeExtraTime);
							Time sTimeNext = shiftTimeListNext.get(0);
							Time eTimeNext = shiftTimeListNext.get(1);
							
							if(isCross == PatrolConstUtil.ISCROSSDAY){
								// The current shift crosses midnight: the next shift is tested
								// against its evening part [sTime, 23:59:59] and then its morning
								// part [00:00:00, eTime].
								if(!sTimeNext.after(timeE) && !sTime.after(eTimeNext)){
									return !flag;
								} else if(!sTimeNext.after(eTime) && !timeS.after(eTimeNext)){
									return !flag;
								}
							}
														
							// Mirror of the previous test, with the next shift split into its
							// evening and morning parts.
							if(isCrossNext == PatrolConstUtil.ISCROSSDAY){
								if(!sTime.after(timeE) && !sTimeNext.after(eTime)){
									return !flag;
								} else if(!sTime.after(eTimeNext) && !timeS.after(eTime)){
									return !flag;
								}								
							}
							
							// Two intervals overlap when each starts no later than the other ends,
							// bounds included. For example, 08:00–10:15 and 10:00–12:15 overlap
							// and give false.
							if(!sTimeNext.after(eTime) && !sTime.after(eTimeNext)){
								return !flag;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("message", e);
		}
		return flag;
	}

	@Override
	public List<PatrolRoute> findRouteByPersonGroupId(Integer routeId, short personType,
			Integer personGroupId) {
		return dao.findRouteByPersonGroupId(routeId, personType, personGroupId);
	}

	@Override
	public List<PatrolRoute> getEnableStatisticPatrolPlan(Date date) {
		return dao.getEnableStatisticPatrolPlan(date);
	}

}
