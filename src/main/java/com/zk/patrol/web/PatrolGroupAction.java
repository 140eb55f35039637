/*
 * Web actions for patrol groups: listing with id include and exclude filters, editing, deleting,
 * assigning persons by id or by department, a duplicate-name check and a usage check before
 * delete. Handlers answer through writerRetResult, printWriter or writerRetData, and only
 * getPersonByGroup returns a view name.
 */
package com.zk.patrol.web;

import com.zk.acc.util.AccConstUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.patrol.biz.IPatrolGroupBiz;
import com.zk.patrol.entity.PatrolGroup;
import com.zk.pers.biz.impl.PersDepartmentBiz;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PatrolGroupAction extends CrudAction<PatrolGroup,IPatrolGroupBiz> {
	/**
	 * 按请求中的分组ID排除或限定列表数据
	 */
	@Override
	public String getAll() {
		// Despite its name, filterPersonIds carries group ids to exclude and findPersonIds group
		// ids to keep; both pass through toIdList before entering the HQL.
		String filterGroupIds = request.getParameter("filterPersonIds");
		if(filterGroupIds!=null && toIdList(filterGroupIds).length()>0) {
			pager.putConnectHql(" and e.id not in("+toIdList(filterGroupIds)+")");
		}
		
		String groupIds = request.getParameter("findPersonIds");
		if(groupIds!=null && !"".equals(groupIds)) {
			pager.putConnectHql(" and e.id in("+toIdList(groupIds)+")");
		}
		
		super.getAll();
		return null;
	}
	
	/**
	 * Each non-blank token is trimmed, parsed as a long and rejoined with commas, e.g. " 3, ,5"
	 * gives "3,5"; a non-numeric token throws NumberFormatException.
	 */
	private static String toIdList(String ids) {
		StringBuilder idList = new StringBuilder();
		for (String id : ids.split(",")) {
			String trimmed = id.trim();
			if (trimmed.length() > 0) {
				if (idList.length() > 0) {
					idList.append(",");
				}
				idList.append(Long.parseLong(trimmed));
			}
		}
		return idList.toString();
	}
	
	@LogRequest(requestParams = { "entity.name" })
	public String edit(){
		biz.edit(entity);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	@LogDB(items = {
			@LogDBItem(entityClass = "PatrolGroup", entityFields = "name")
	})
	public String delete() {
		String ids = request.getParameter("ids");
		String[] idsAry = ids.split(",");
		biz.deleteByIds(idsAry);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 弹出没有分配给组的MEMBERS 
	 * @return
	 */
	public String getPersonByGroup() {
		// The group id is echoed back to the editPersons page, and the persons returned for the
		// group are sent as filterPersonIds, or the shared placeholder when there are none.
		String id = request.getParameter("id");
		request.setAttribute("id", id);
		List<?> personIdList = biz.getPersonByGroupId(id);
		if (personIdList.size() > 0) {
			request.setAttribute("filterPersonIds",ConverterUtil.collConvertStr(personIdList));
		} else {
			request.setAttribute("filterPersonIds",AccConstUtil.FILTER_PERSON_IDS);
		}
		return "editPersons";
	}
	
	public String addPerson() {
		if(null!=request){
			String groupId = request.getParameter("groupId");
			String personIds = request.getParameter("personIds");
			// Only an absent personIds parameter triggers the patrolPerson lookup by department;
			// an empty string skips both the lookup and the add.
			if(personIds==null){
				String deptIds = request.getParameter("deptIds");
				PersDepartmentBiz persDepartmentBiz = (PersDepartmentBiz) ApplicationContextUtil
					.getContext().getBean("persDepartmentBiz");
				personIds = persDepartmentBiz.getPersonByDept(deptIds, "patrolPerson");
			}
			if(personIds!=null && !"".equals(personIds))
				biz.addPersonGroup(groupId, personIds);
		}else{
			// Without a request the reply is code 400.
			retStr="400";
		}		
		writerRetResult(retStr, msgStr);
		
		return null;
	}

	/**
	 * 检查巡更分组是否重名
	 */
	public String isGroupNameRepeat(){
		boolean flag = biz.isGroupNameRepeat(entity.getId(), entity.getName());
		printWriter(flag);
		return null;
	}
	public void getGroupNameById(){
		String groupId =request.getParameter("groupId");
		String patrolGroupName = biz.getGroupNameById(groupId);
		writerRetData("", "", patrolGroupName);
	}
	/**
	 * 删除之前判断是否有巡更路线、巡更计划使用
	 */
	public void isPatrolGroupUsed() {
		String ids = request.getParameter("id");
		// With no id parameter nothing is written to the response.
		if (Validator.isNotNull(ids))
			printWriter(biz.isPatrolGroupUsed(ids));
	}
}
