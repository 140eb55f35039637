/*
 * Serves the patrol point edit page and the AJAX calls behind its chained drop-downs: enabled
 * modules, devices for a module and area, readers of a device, and levels from device data. Each
 * list endpoint builds HTML option markup and marks the option matching an edit parameter as
 * selected. It then prints a JSON array holding that markup as its one element; getReadersByDevice
 * prints an empty array when it gets no devId. Edit, delete and point-count validation hand off to
 * the point biz and write the inherited result fields.
 */
package com.zk.patrol.web;

import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.patrol.biz.IPatrolDeviceBiz;
import com.zk.patrol.biz.IPatrolPointBiz;
import com.zk.patrol.entity.PatrolDevice;
import com.zk.patrol.entity.PatrolPoint;
import com.zk.patrol.util.PatrolDataUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 
 * 巡更点
 */

@Controller
@Scope("prototype")
public class PatrolPointAction extends CrudAction<PatrolPoint, IPatrolPointBiz> {

    /**
     * 巡更设备业务类
     */
    @Autowired
    public IPatrolDeviceBiz patrolDeviceBiz;

    /**
     * 根据id获取巡更点信息
     */
    public String getById() {
        // The id is passed to biz.getById as the raw request string.
        String id = request.getParameter("id");
        PatrolPoint tempPatrolPoint = biz.getById(id);
        request.setAttribute("tempPatrolPoint", tempPatrolPoint);
        return "editPage";
    }

    /**
     * 初始化模块下拉框
     */
    public void initDevModule() throws JSONException {
        JSONArray devModule = new JSONArray();
        StringBuffer options = new StringBuffer();
        String moduleStr = PropertiesUtil
                .getValue("patrol.deviceModule");
        String editModule = request.getParameter("editModule");
        // Only the modules from patrol.deviceModule that getExistBusinessSystem returns are
        // offered. A missing property makes split throw.
        String[] moduleAry = PatrolDataUtil
                .getExistBusinessSystem(moduleStr.split(","));
        String moduleName = null;
        // Unlike the other lists, this one has no blank first option, and a null or empty module
        // array leaves the markup empty. Each label is looked up under the key
        // patrol_checkpoint_<module>model.
        if (moduleAry != null && moduleAry.length > 0) {
            int len = moduleAry.length;
            for (int i = 0; i < len; i++) {
                // editModule is matched without regard to case, so a module value that differs
                // only in case is still selected.
                if (StringUtils.isNotBlank(editModule) && moduleAry[i].equalsIgnoreCase(editModule)) {
                    moduleName = ApplicationContextUtil.getValue("patrol_checkpoint_" + moduleAry[i] + "model");
                    options.append("<option value='" + moduleAry[i]
                            + "' selected='selected'>" + moduleName
                            + "</option>");
                } else {
                    moduleName = ApplicationContextUtil.getValue("patrol_checkpoint_" + moduleAry[i] + "model");
                    options.append("<option value='" + moduleAry[i] + "' >"
                            + moduleName + "</option>");
                }
            }
        }
        devModule.put(options);
        printWriter(devModule);
    }

    /**
     * 根据区域和模块查找巡更设备
     */
    public void getDevicesByModuleAndArea() {
        String module = request.getParameter("module");
        String areaId = request.getParameter("areaId");
        String editDeviceId = request.getParameter("editDeviceId");

        JSONArray devModule = new JSONArray();
        StringBuffer options = new StringBuffer();
        options.append("<option value=''>---------</option>");
        List<PatrolDevice> devices = patrolDeviceBiz
                .getDevicesByModuleAndArea(module, Integer.parseInt(areaId));
        int len = devices.size();
        for (int i = 0; i < len; i++) {
            // Each option's value is the patrol device id and its text is the alias of the
            // underlying device. The option whose id equals editDeviceId is selected.
            if (StringUtils.isNotBlank(editDeviceId) && devices.get(i).getId() == Integer.parseInt(editDeviceId)) {
                options.append("<option value='" + devices.get(i).getId()
                        + "' selected='selected'>"
                        + devices.get(i).getDevice().getAlias() + "</option>");
            } else {
                options.append("<option value='" + devices.get(i).getId()
                        + "'>" + devices.get(i).getDevice().getAlias()
                        + "</option>");
            }
        }
        devModule.put(options);
        printWriter(devModule);
    }

    /**
     * 根据设备查找阅读器
     */
    public void getReadersByDevice() throws Exception {
        String devId = request.getParameter("devId");
        String editPatrolTag = request.getParameter("editPatrolTag");
        String pointId = request.getParameter("pointId");
        // A pointId replaces the request's editPatrolTag with the tag stored on that point, so
        // editing a point preselects its own reader.
        if (Validator.isNotNull(pointId)) {
            PatrolPoint point = biz.findUniqueBy("id", Integer.valueOf(pointId));
            editPatrolTag = point.getPatrolTag();
        }
        JSONArray readersOpt = new JSONArray();
        if (Validator.isNotNull(devId)) {
            StringBuffer options = new StringBuffer();
            options.append("<option value=''>---------</option>");
            JSONArray readersADevice = biz.getPatrolTagsByADevice(devId, editPatrolTag);
            int readersLen = readersADevice.length();
            String value = "";
            String text = "";
            for (int i = 0; i < readersLen; i++) {
                text = readersADevice.getJSONObject(i).getString("name");
                // The option value is the reader's whole JSON object as text, and the label is its
                // name. It is selected when readerNo equals editPatrolTag as an integer, for
                // example readerNo 2 with tag "2".
                value = readersADevice.getJSONObject(i).toString();
                if (StringUtils.isNotBlank(editPatrolTag) && readersADevice.getJSONObject(i).getInt("readerNo") == Integer.parseInt(editPatrolTag)) {
                    options.append("<option value='" + value
                            + "' selected='selected'>" + text + "</option>");
                } else {
                    options.append(
                            "<option value='" + value + "'>" + text + "</option>");
                }
            }
            readersOpt.put(options);
        }
        printWriter(readersOpt);
    }

    /**
     * 通过阅读器获取层信息
     * 
     * @throws JSONException
     */
    public void getLevelsByReader() throws JSONException {
        String opt = request.getParameter("opt");
        String editLevelId = request.getParameter("editLevelId");
        String devId = request.getParameter("devId");
        // getDevByDevId, called with the opt parameter, supplies the object whose data array is
        // listed. getJSONArray throws JSONException if data is absent.
        JSONObject dataInfo = biz.getDevByDevId(devId, opt);

        JSONArray levelsOpt = new JSONArray();
        StringBuffer options = new StringBuffer();
        options.append("<option value=''>---------</option>");
        JSONArray data = dataInfo.getJSONArray("data");
        int levelsLen = data.length();
        String value = "";
        String text = "";
        for (int i = 0; i < levelsLen; i++) {
            JSONObject readerInfo = data.getJSONObject(i);
            value = readerInfo.getString("readerNo");
            text = readerInfo.getString("name");
            // Levels are matched by comparing readerNo with editLevelId, both parsed as integers,
            // so "02" and "2" both select reader 2.
            if (StringUtils.isNotBlank(editLevelId)
                    && Integer.parseInt(value) == Integer
                            .parseInt(editLevelId)) {
                options.append("<option value='" + value
                        + "' selected='selected'>" + text + "</option>");
            } else {
                options.append(
                        "<option value='" + value + "'>" + text + "</option>");
            }

        }
        levelsOpt.put(options);
        printWriter(levelsOpt);
    }

    /**
     * 编辑巡更点
     */
    @LogProp
    public String edit() {
        // The bound entity goes to biz.edit unchanged, and the reply comes from the inherited
        // retStr and msgStr.
        biz.edit(entity);
        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * 删除巡更点
     */
    @LogDBItem(idsNameInReq = "ids", entityClass = "PatrolPoint", entityFields = "patrolTag")
    public String delete() {
        // ids is read straight from the request and passed to biz.delete as the raw string.
        String ids = request.getParameter("ids");
        biz.delete(ids);
        writerRetResult(retStr, msgStr);
        return null;
    }

    public void validPointCount() {
        // biz.validPointCount runs first and the result fields are written after it; nothing is
        // returned to the caller.
        biz.validPointCount();
        writerRetResult(retStr, msgStr);
    }

}
