/*
 * Stores which devices act as patrol devices and answers queries about them. addPatrolDev parses
 * the client's ';'-separated JSON selections into PatrolDevice rows, and links an access device
 * only for the "acc" module. getDevPoint merges three sources keyed by a "module_sn" string: the
 * current selection, the stored patrol devices and the rows fetched through PatrolDataFromApiUtil.
 * It returns only the API rows found in neither of the other two. The remaining methods are
 * lookups and guards: one reports use of a device, and one blocks deleting an access device that a
 * patrol device still references.
 */
package com.zk.patrol.biz.impl;

import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.IPatrolDeviceBiz;
import com.zk.patrol.dao.IPatrolDeviceDao;
import com.zk.patrol.entity.PatrolDevice;
import com.zk.patrol.util.PatrolDataFromApiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PatrolDeviceBiz extends BaseBiz<PatrolDevice, IPatrolDeviceDao> implements
        IPatrolDeviceBiz {
    @Autowired
    private IAccDeviceBiz accDeviceBiz;

    @Override
    public List<PatrolDevice> getPatrolDevices() {
        return dao.getPatDevices();
    }

    @Override
    public void addPatrolDev(String addDevPoint) throws Exception {
        if (Validator.isNotNull(addDevPoint)) {

            // Each piece is one JSON object with "sn" shaped "module_..." and a numeric "id". For
            // example, {"sn":"acc_X1","id":7} gives module "acc" and AccDevice 7.
            String[] pointArray = addDevPoint.split(";");
            String[] tempArray = null;
            JSONObject pointJSONObject = null;
            for (String pointJSONObjectStr : pointArray) {
                PatrolDevice patrolDevice = new PatrolDevice();
                pointJSONObject = new JSONObject(pointJSONObjectStr);
                tempArray = pointJSONObject.getString("sn").split("_");
                patrolDevice.setModule(tempArray[0]);
                AccDevice device = null;
                // For any module other than "acc", the row is saved with a null device.
                if (tempArray[0].equals("acc")) {
                    device = accDeviceBiz.findUniqueBy("id", pointJSONObject.getInt("id"));
                }
                patrolDevice.setDevice(device);
                dao.save(patrolDevice);
            }
        }
    }

    @Override
    public void delete(String ids) {
        // ids is a comma-separated list; the split parts go to the inherited deleteByIds.
        deleteByIds(ids.split(","));
    }

    @Override
    public List<PatrolDevice> getDevicesByModuleAndArea(String module, Integer areaId) {
        // Both conditions must match: the module name and the area id of the linked device.
        return findBy(new String[] { "module", "device.baseArea.id" }, new Object[] { module,
                areaId });
    }

    @Override
    public JSONArray getDevPoint(String selectValue, String devName) throws JSONException {
        List<String> selectList = new ArrayList<String>();
        if (StringUtils.isNotBlank(selectValue)) {
            // The selection arrives as comma-joined JSON objects without brackets, so it is
            // wrapped to parse as one array.
            selectValue = "[" + selectValue + "]";
            JSONArray selectDevs = new JSONArray(selectValue);
            JSONObject dev;
            for (int i = 0; i < selectDevs.length(); i++) {
                dev = selectDevs.getJSONObject(i);
                selectList.add(dev.getString("sn"));
            }
        }
        Map<String, PatrolDevice> dbSelectMap = new HashMap<String, PatrolDevice>();

        List<PatrolDevice> patrolDevices = getPatrolDevices();
        for (PatrolDevice dev : patrolDevices) {
            // Keys are "module_sn", the same shape as the "sn" values read from the selection and
            // the API rows, so all three sets compare directly. A patrol device saved with no
            // device (a module other than "acc") has no sn and matches no row.
            if (dev.getDevice() != null) {
                dbSelectMap.put(dev.getModule() + "_" + dev.getDevice().getSn(), dev);
            }
        }

        // Each element of retArray is itself a JSONArray whose entry at index 1 carries the
        // "module_sn" key under "sn".
        JSONArray retArray = PatrolDataFromApiUtil.getModuleDevInfoByDevName(devName);

        JSONArray unSelected = new JSONArray();
        JSONArray tempArray = null;
        Set<String> dbSelectList = dbSelectMap.keySet();
        for (int i = 0; i < retArray.length(); i++) {
            tempArray = (JSONArray) retArray.get(i);
            String devModuleSn = tempArray.getJSONObject(1).getString("sn");
            // A row is offered only if the user has not just picked it and it is not already
            // stored as a patrol device.
            if (!selectList.contains(devModuleSn) && !dbSelectList.contains(devModuleSn)) {
                unSelected.put(tempArray);
            }
        }
        return unSelected;
    }

    @Override
    public boolean isDevUsed(String ids) {

        boolean flag = false;
        // Blank ids always give false, without a query.
        if (StringUtils.isNotBlank(ids)) {
            List<PatrolDevice> retList = dao.isDevUsed(ids);
            if (retList.size() > 0) { // 已经使用
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void delFail(AccDevice accDevice) {
        // Called before an access device is deleted; a patrol device still referencing its sn
        // aborts the deletion with a business error, otherwise it returns quietly.
        PatrolDevice patrolDevice = this.findUniqueBy("device.sn", accDevice.getSn());
        if (patrolDevice != null) {
            throw new ZKBusinessException("500", "${patrol_device_delDevFail}");

        }
    }

    @Override
    public PatrolDevice getPatrolDevice(String devId) {
        // devId must be numeric; Integer.parseInt throws NumberFormatException otherwise.
        return dao.findUniqueBy("id", Integer.parseInt(devId));
    }

}
