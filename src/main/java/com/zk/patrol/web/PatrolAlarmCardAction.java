/*
 * Web actions for patrol alarm cards: listing with an optional card-number filter, deleting by id
 * list, preparing the add page with persons to hide, and saving cards for chosen persons or
 * departments. Handlers reply through writerRetResult and return null, so no view is rendered,
 * except the add page.
 */
package com.zk.patrol.web;

import com.zk.acc.util.AccConstUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.patrol.biz.IPatrolAlarmCardBiz;
import com.zk.patrol.biz.IPatrolPersonBiz;
import com.zk.patrol.entity.PatrolAlarmCard;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PatrolAlarmCardAction extends CrudAction<PatrolAlarmCard, IPatrolAlarmCardBiz>{
	@Autowired
	public IPatrolPersonBiz patrolPersonBiz;
	
	/*
	 * 获取列表数据，支持按人员卡号过滤
	 */
	@Override
	public String getAll() {
		String filterPersonCard = request.getParameter("filter:person.persCardSet.cardNo");
		if (Validator.isNotNull(filterPersonCard)) {
			// The card-set join is added only when filtering, so unfiltered rows are not
			// multiplied per card; single quotes are doubled before the text enters the LIKE
			// pattern.
			pager.putJoinTableHql(" left join e.person.persCardSet persCardSet");
			pager.putConnectHql(" and persCardSet.cardNo like '%"+filterPersonCard.replace("'", "''")+"%'");
		}
		super.getAll();
		return null;
	}

	@LogDB(items = {
			@LogDBItem(entityClass = "PatrolAlarmCard", entityFields = "person.name")
	})
	public String delete() {
		String ids = request.getParameter("ids");
		String[] idsAry = ids.split(",");
		biz.deleteByIds(idsAry);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 准备编辑报警卡
	 * @return
	 */
	public String editPatrolAlarmCard() {
		List<?> personIdList = biz.getFilterPersonIds();
		// Persons the biz reports for filtering go to the page to be hidden; with none, the shared
		// placeholder constant is sent instead.
		if (personIdList.size() > 0) {
			request.setAttribute("filterPersonIds",ConverterUtil.collConvertStr(personIdList));
		} else {
			request.setAttribute("filterPersonIds",AccConstUtil.FILTER_PERSON_IDS);
		}
		return "addAlarmCard";
	}
	/**
	 * 保存报警卡
	 * @return
	 */
	public String savePatrolAlarmCard(){
		if(null!=request){
			String personIds=request.getParameter("personIds");
			// With no persons picked, the chosen departments are expanded into person ids and
			// saved the same way.
			if(Validator.isNull(personIds)){
				String deptIds=request.getParameter("deptIds");
				personIds=biz.getPersonIdsByDeptIds(deptIds);
				biz.savePatrolAlarmCard(personIds);
			} else{
				biz.savePatrolAlarmCard(personIds);
			}	
		}
		writerRetResult(retStr, msgStr);
		return null;
	}
}
