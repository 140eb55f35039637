/*
 * Reacts to personnel-module changes on behalf of the patrol module. Edits go to patrolPersonBiz
 * with a resolved person id. A real delete removes group links, alarm cards and patrol person
 * rows, and imports create patrol person records for new people. The fake-delete, dismissal and
 * recover hooks do nothing here, and operaPersonInfo lets a caller reach any of these by method
 * name.
 */
package com.zk.patrol.innerinvoke;

import com.zk.base.util.BaseStringUtil;
import com.zk.bll.util.BllCommonUtil;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.IPatrolAlarmCardBiz;
import com.zk.patrol.biz.IPatrolGroupBiz;
import com.zk.patrol.biz.IPatrolPersonBiz;
import com.zk.patrol.biz.IPatrolRouteBiz;
import com.zk.patrol.entity.PatrolAlarmCard;
import com.zk.patrol.entity.PatrolPerson;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract;
import com.zk.pers.util.PersPersonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SuppressWarnings("unchecked")
@Component
public class PatrolPersonInnerInvoke extends PersPersonInnerInvokeAbstract {

	private static final Logger logger = Logger.getLogger(PatrolPersonInnerInvoke.class);
	
	@Autowired
	private IPatrolGroupBiz patrolGroupBiz;
	@Autowired
	private IPatrolAlarmCardBiz patrolAlarmCardBiz;
	@Autowired
	private IPatrolPersonBiz patrolPersonBiz;
	@Autowired
	private IPersPersonBiz persPersonBiz;
	@Autowired
	private IPatrolRouteBiz patrolRouteBiz;
	
	/**
	 * @Title: edit  
	 * @Description: pers_person --> pat_person，人员编辑时内部调用
	 * @param person 
	 * @param map
	 */
	public void edit(PersPerson person, Map<String, Object> map) {
		try {
			// The id comes from map "id" only when the person's pin passes
			// PersPersonUtil.isPersonPin; otherwise it is looked up from the person with map
			// "pin", and with neither key it stays an empty string.
			String id = "";
			if(map.containsKey("id") && PersPersonUtil.isPersonPin(person.getPin())){
				id = map.get("id").toString();
			}else if (map.containsKey("pin")) {
				PersPerson pinPerson = persPersonBiz.findUniqueByProperty("pin",map.get("pin"));
				id = pinPerson.getId().toString();
			}
			patrolPersonBiz.edit(map,id);
		} catch (Exception e) {
			// Any failure during the lookup or edit reaches the caller wrapped in a
			// ZKBusinessException.
			throw new ZKBusinessException(e);
		}
	}

	/**
	 * @Title: delFakeById 
	 * @Description: 人员假删除时内部调用，巡更模块无需处理
	 * @param map
	 */
	public void delFakeById(Map<String, Object> map) {
	}

	/**
	 * @Title: delRealById 
	 * @Description: 人员真删除时内部调用，删除巡更人员、报警卡及分组关联
	 * @param map
	 */
	public void delRealById(Map<String, Object> map) {
		String ids = (String) map.get("ids");
		// Null or empty ids skip the whole delete. Group membership is removed first, then alarm
		// cards found by pin, and last the patrol person rows with the same ids.
		if (Validator.isNotNull(ids)) {
			patrolGroupBiz.deletePersonFromGroup(ids);
			List<PersPerson> personList = persPersonBiz.findIn("id", BllCommonUtil.strToIntegerArray(ids));
			List<PatrolAlarmCard> delAlarmCardList = new ArrayList<>();
			List<PatrolPerson> patrolPersonList = new ArrayList<>();
			for(PersPerson person:personList){
				// Alarm cards are matched by the person's pin but patrol persons by person id; a
				// person with no card adds nothing to the delete list.
				PatrolAlarmCard alarmCard = patrolAlarmCardBiz.findUniqueBy("person.pin", person.getPin());
				PatrolPerson patrolPerson = patrolPersonBiz.findUniqueBy("person.id", person.getId());
				if (alarmCard != null) {
					delAlarmCardList.add(alarmCard);
				}
				if(Validator.isNotNull(patrolPerson)){
					patrolPersonList.add(patrolPerson);
				}
			}
			patrolAlarmCardBiz.delete(delAlarmCardList);
			patrolPersonBiz.deleteByIds(BaseStringUtil.stringToList(ids));
		}
	}

	/**
	 * 取消 离职.
	 * @param map
	 */
	public void updateToRecoverNormal(Map<String, Object> map) {
	}

	/**
	 * 离职 操作.
	 * @param map
	 */
	public void doDimissionById(Map<String, Object> map){
		
	}

	/**
	 * interface define private fun result,reflect. 根据方法名执行方法.
	 * @param methodName
	 */
	public void operaPersonInfo(String methodName, Map<String, Object> map) {
		// Runs the method of this class whose name is methodName, passing map, so method names here must
		// match the names callers send.
		PersPersonUtil.invokeMethod(this, methodName, map);
	}
	
	/**
	 * Creates patrol person records for imported people whose ids arrive as a comma-separated
	 * "ids" string.
	 */
	public void saveImportPerson(Map<String, Object> map) {
		try {
			// An import whose "curSystem" is "patrol" returns here without saving anything.
			if (null != map.get("curSystem") && "patrol".equals(map.get("curSystem").toString())) {
				return;
			}
			String strPersonIds = map.get("ids").toString();
			if (Validator.isNotNull(strPersonIds)) {
				// For example "3,7" yields two PatrolPerson objects with ids 3 and 7; a
				// non-numeric entry makes parseInt throw, which is logged and rethrown as a
				// RuntimeException.
				String[] arrPersonIds = strPersonIds.split(",");
				List<Integer> personIdList = new ArrayList<Integer>();
				for (String idStr : arrPersonIds) {
					int id = Integer.parseInt(idStr);
					personIdList.add(id);
				}
				if (personIdList.size() > 0) {
					List<PatrolPerson> patrolPersonList = new ArrayList<PatrolPerson>();
					for (Integer pId : personIdList) {
						PatrolPerson patrolPerson = new PatrolPerson();
						// The patrol person takes the person's own id, and its PersPerson carries
						// only that id.
						patrolPerson.setId(pId);
						PersPerson persPerson = new PersPerson(pId);
						patrolPerson.setPerson(persPerson);
						patrolPersonList.add(patrolPerson);
					}
					patrolPersonBiz.save(patrolPersonList);
				}
			}

		} catch (Exception e) {
			logger.error("Exception:",e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 导入人员数据到巡更系统
	 */
	public void importPersonData(Map<String, Object> map) {
		List<PersPerson> personList = (List<PersPerson>) map.get("persons");
		Set<String> updatePins = (Set<String>) map.get("updatePins"); 
		List<PatrolPerson> patrolPersonList = new ArrayList<PatrolPerson>();
		if (Validator.isNotNull(personList)) {
			for (PersPerson person : personList) {
				// Only people whose pin is not in updatePins get a new patrol record; with persons
				// A and B and updatePins holding B's pin, only A is saved.
				if(!updatePins.contains(person.getPin())){
					PatrolPerson patrolPerson = new PatrolPerson(person);
					patrolPersonList.add(patrolPerson);
				}
			}
		}
		// Nothing is saved when every pin was in updatePins or no persons were given.
		if(patrolPersonList.size() > 0){
			patrolPersonBiz.save(patrolPersonList);
		}
	}
}
