/*
 * Web actions for patrol devices: a JSON list of device points for the point page, adding devices,
 * and deleting devices only when they are not in use.
 */
package com.zk.patrol.web;

import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.web.CrudAction;
import com.zk.patrol.biz.IPatrolDeviceBiz;
import com.zk.patrol.entity.PatrolDevice;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PatrolDeviceAction extends CrudAction<PatrolDevice,IPatrolDeviceBiz>{
	@Override
	public String getAll() {
		return super.getAll();
	}
	
    /**
     * 
     * 巡更点信息页面中的列表，选择加入和选择去除部分展示数据
     * @return
     * @throws Exception 
     */
    public String getDevPoint() throws Exception{
    	String devName=request.getParameter("devName");
    	String selectValue=request.getParameter("selectValue");
		// Only the unselected list is returned, under the key unSelected, built from devName and
		// selectValue.
		JSONArray unSelected= biz.getDevPoint(selectValue, devName);
		JSONObject actionObject = new JSONObject();
		actionObject.put("unSelected", unSelected);
		printWriter(actionObject);
		return null;
	}
	
	@LogProp
	public String edit(){
		try{
			String addDevPoint=request.getParameter("addDevPoint");
			biz.addPatrolDev(addDevPoint);
		}catch (Exception e) {
			logger.error("exception",e);
			// A failure is logged and reported as code 400 instead of propagating.
			retStr="400";
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	@LogDBItem(idsNameInReq = "ids", entityClass = "PatrolDevice", entityFields = "device.sn")
	public String delete() {
		String ids = request.getParameter("ids");
		// Devices still in use are kept, and the client gets 400 with the
		// patrol_device_deleteDevFail message key.
		if (!biz.isDevUsed(ids)) {
			biz.delete(ids);
			writerRetResult(retStr, msgStr);
		} else {
			writerRetResult("400","${patrol_device_deleteDevFail}");
		}
		return null;
	}
}
