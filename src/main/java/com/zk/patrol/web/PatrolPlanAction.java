/*
 * Creates, updates, deletes and loads patrol plans with their shifts, using the patrolPlan field
 * as the form-bound plan. edit rebuilds the plan's full shift set from numbered request
 * parameters, reusing stored shifts by id on update. It then either merges the plan and refreshes
 * its Redis data or saves a new plan. getById puts the plan and its shifts into request attributes
 * for the edit page, and validatePatrolPlanName writes whether a plan name is free.
 */
package com.zk.patrol.web;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.patrol.biz.IPatrolPlanBiz;
import com.zk.patrol.biz.IPatrolShiftBiz;
import com.zk.patrol.entity.PatrolPlan;
import com.zk.patrol.entity.PatrolShift;
import com.zk.patrol.util.DateUtil;
import com.zk.patrol.util.PatrolConstUtil;
import com.zk.patrol.util.PatrolDataUtil;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 
 * 巡更方案
 */

@Controller
@Scope("prototype")
public class PatrolPlanAction extends CrudAction<PatrolPlan, IPatrolPlanBiz> {

	/**
	 * 巡更方案entity
	 */
	private PatrolPlan patrolPlan = new PatrolPlan();

	/**
	 * 巡更班次biz
	 */
	@Autowired
	private IPatrolShiftBiz patrolShiftBiz;

	@Override
	public String getAll() {
		try {
			// The bound patrolPlan becomes the query entity, so its form fields drive the
			// filtering. An exception is logged and thrown on.
			entity = patrolPlan;
			return super.getAll();
		} catch (Exception e) {
			logger.error("exception", e);
			throw new RuntimeException(e);
		}
	}

	@LogRequest(requestParams = "patrolPlan.name")
	public String edit() {
		// A non-null id marks an update, and the plan is checked with validatePlanIsUsed before
		// anything is changed.
		Integer planId = patrolPlan.getId();
		if (Validator.isNotNull(planId)) {
			biz.validatePlanIsUsed(patrolPlan.getId());
		}
		String createOperator = AuthPermUtil.getUsername();
		// The current time is formatted with the long-date format and parsed back, so createTime
		// keeps only what that format carries.
		Timestamp createTime = DateUtil.parseTimestamp(EnvironmentUtil
				.fmtLongDate(DateUtil.now()));
		patrolPlan.setCreateOperator(createOperator);
		patrolPlan.setCreateTime(createTime);
		Set<PatrolShift> patrolShifts = new HashSet<PatrolShift>();
		String isCrossDayArr = request.getParameter("isCrossDayArr");
		List<String> isCrossDayList = PatrolDataUtil.strToList(isCrossDayArr);
		// shiftSize gives the shift count. isCrossDayArr must hold at least that many entries, or
		// get(i) throws.
		int shiftSize = Integer.parseInt(request.getParameter("shiftSize"));
		for (int i = 0; i < shiftSize; i++) {
			Short isCrossDay = Short.parseShort(isCrossDayList.get(i));
			Time startTime;
			Time endTime;
			// If the second shift's fields are absent, the third set is read instead. With
			// starttime1 and starttime3 sent and shiftSize 2, shift two uses starttime3 and
			// endtime3. Each time gets ":00" appended, so "08:30" parses as 08:30:00.
			if (i + 1 == 2 && request.getParameter("starttime" + (i + 1)) == null) {
				startTime = new Time(DateUtil.parseTime(request.getParameter("starttime" + (i + 2)) + ":00").getTime());
				endTime = new Time(DateUtil.parseTime(request.getParameter("endtime" + (i + 2)) + ":00").getTime());
			}else {
				startTime = new Time(DateUtil.parseTime(request.getParameter("starttime" + (i + 1)) + ":00").getTime());
				endTime = new Time(DateUtil.parseTime(request.getParameter("endtime" + (i + 1)) + ":00").getTime());
			}
			PatrolShift patrolShift = null;
			// On update, a shift with a shiftId is loaded, given the new times and merged. Any
			// shift without one, and every shift of a new plan, is created attached to patrolPlan.
			if(Validator.isNotNull(planId)){
				String shiftId = request.getParameter("shiftId" + (i + 1));
				if(Validator.isNotNull(shiftId)){
					patrolShift = patrolShiftBiz.get(Integer.parseInt(shiftId));
					patrolShift.setStartTime(startTime);
					patrolShift.setEndTime(endTime);
					patrolShift.setIsCrossDay(isCrossDay);
					patrolShift = patrolShiftBiz.merge(patrolShift);
				}else{
					patrolShift = new PatrolShift(patrolPlan, startTime, endTime,
							isCrossDay);
				}
			}else{
				patrolShift = new PatrolShift(patrolPlan, startTime, endTime,
						isCrossDay);
			}
			
			patrolShifts.add(patrolShift);
		}
		patrolPlan.setPatrolShifts(patrolShifts);

		if (Validator.isNotNull(planId)) {
			patrolPlan = biz.merge(patrolPlan);
			biz.operatePlanDataInRedis(patrolPlan);
		} else {
			// 新增方案时，如果类型是按周或按月，开始日期，截止日期置为空
			if (patrolPlan.getCycleType() == PatrolConstUtil.WEEKS_PLAN
					|| patrolPlan.getCycleType() == PatrolConstUtil.MONTH_PLAN) {
				patrolPlan.setStartDate(null);
				patrolPlan.setEndDate(null);
			}
			biz.save(patrolPlan);
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 
	 * 巡更方案删除
	 * 
	 * @return
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "PatrolPlan", entityFields = "name"))
	public String del() {
		biz.del(ids);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 
	Description :获取一个巡更方案
	 *
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String getById() {
		try {
			int index=1;
			PatrolPlan tempPatrolPlan = biz.get(id);
			request.setAttribute("tempPatrolPlan", tempPatrolPlan);
			List<PatrolShift> patrolShiftList = patrolShiftBiz
					.getPatrolShiftByPlanId(id);
			// Keys are compared as strings, so with ten or more shifts "key10" sorts before
			// "key2".
			Map<String,PatrolShift> tempPatrolShiftMap = new TreeMap<String, PatrolShift>();
			for (PatrolShift patrolShift : patrolShiftList) {
				tempPatrolShiftMap.put("key"+index, patrolShift);
				index++;
			}
			request.setAttribute("tempPatrolShiftMap", tempPatrolShiftMap);
		} catch (Exception e) {
			// On failure the error is logged and the edit page is still returned. The finally
			// block sets the editPage attribute in both cases.
			logger.error("exception", e);
			return "editPage";
		} finally {
			request.setAttribute("editPage", true);
		}
		return "editPage";
	}

	/**
	 * 
	Description :验证巡更方案名称是否可用
	 *
	 * @return
	 * @throws Exception
	 */
	public String validatePatrolPlanName() throws Exception {
		// When a name parameter is sent and matches the bound plan's name, ignoring case and
		// surrounding spaces, no lookup runs and isExist keeps its current value. Otherwise
		// isExist is set to true when biz.isExist finds no match.
		if (Validator.isNotNull(request.getParameter("name"))) {
			if (!patrolPlan.getName().equalsIgnoreCase(
					request.getParameter("name").trim())) {
				isExist = !biz.isExist(patrolPlan);
			}
		} else {
			isExist = !biz.isExist(patrolPlan);
		}
		writerRetResult(isExist);
		return null;
	}

	public PatrolPlan getPatrolPlan() {
		return patrolPlan;
	}

	public void setPatrolPlan(PatrolPlan patrolPlan) {
		this.patrolPlan = patrolPlan;
	}

}
