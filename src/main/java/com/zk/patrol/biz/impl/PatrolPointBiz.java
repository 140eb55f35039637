/*
 * Manages patrol points, meaning reader tags on patrol devices, and the device data used to pick
 * them. getDevByDevId is the central step. It resolves the patrol device, asks
 * getPatrolReaderArray for reader ids tied to existing tags, and then queries
 * PatrolDataFromApiUtil for readers and levels on "acc" devices. getPatrolTagsByADevice and
 * getLevelsByAReader read from that result. Edits and deletes are refused while a point is used by
 * a route, and validPointCount checks the license before another point is added.
 */
package com.zk.patrol.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.patrol.biz.IPatrolDeviceBiz;
import com.zk.patrol.biz.IPatrolPointBiz;
import com.zk.patrol.biz.IPatrolRoutePointBiz;
import com.zk.patrol.dao.IPatrolPointDao;
import com.zk.patrol.entity.PatrolDevice;
import com.zk.patrol.entity.PatrolPoint;
import com.zk.patrol.entity.PatrolRoutePoint;
import com.zk.patrol.util.PatrolDataFromApiUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PatrolPointBiz extends BaseBiz<PatrolPoint, IPatrolPointDao> implements
        IPatrolPointBiz {
    private static Logger logger = Logger.getLogger(PatrolPointBiz.class);
    @Autowired
    public IPatrolDeviceBiz patrolDeviceBiz;
    @Autowired
    public IPatrolRoutePointBiz patrolRoutePointBiz;

    @Override
    public List<Integer> getPatrolReaderArray(String devId, String editPatrolTag) {
        // The DAO returns tag strings; an empty result gives an empty list, with no device lookup.
        List<String> list = dao.getPatrolReaderArray(devId, editPatrolTag);
        List<Integer> retList = new ArrayList<Integer>();
        if (list.size() > 0) {
            PatrolDevice patrolDev = patrolDeviceBiz.getPatrolDevice(devId);
            // Reader ids are looked up against the linked access device's id, not the patrol
            // device id.
            int accDevId = patrolDev.getDevice().getId();
            String patrolTags = "";
            // Example: tags ["2","5"] become "2,5" for the reader-id query.
            for (int i = 0; i < list.size(); i++) {
                patrolTags += list.get(i);
                if (i < list.size() - 1) {
                    patrolTags += ",";
                }
            }
            List<Object> readerIds = dao.getReaderIdByPatrolTag(accDevId, patrolTags);
            for (int i = 0; i < readerIds.size(); i++) {
                retList.add(Integer.valueOf(readerIds.get(i).toString()));
            }
        }
        return retList;
    }

    @Override
    public void edit(PatrolPoint point) {
        // Only stored points (non-null id) are checked; a new point is saved directly.
        if (Validator.isNotNull(point.getId()) && isPatrolPointUsed(point.getId().toString())) {
            throw new ZKBusinessException(String.format(PageUtil
                    .i18n("${patrol_checkpoint_editPointFail}")));
        }
        save(point);
    }

    @Override
    public void delete(String ids) {
        // If any listed point is in use, none of them are deleted.
        if (isPatrolPointUsed(ids)) {
            throw new ZKBusinessException(String.format(PageUtil
                    .i18n("${patrol_checkpoint_deletePointFail}")));
        }
        deleteByIds(ids.split(","));

    }

    @Override
    public PatrolPoint getById(String id) {
        // An empty or null id gives null instead of loading.
        PatrolPoint editPatrolPoint = null;
        if (Validator.isNotNull(id)) {
            editPatrolPoint = get(Integer.parseInt(id));
        }
        return editPatrolPoint;
    }

    @Override
    public JSONArray getPatrolTagsByADevice(String devId, String editPatrolTag) throws Exception {
        JSONArray patrolTagsADevice = new JSONArray();
        JSONObject data = getDevByDevId(devId, editPatrolTag);
        // The "data" entries of the device result are copied one by one into a new array.
        JSONArray patrolTags = data.getJSONArray("data");
        int len = patrolTags.length();
        for (int j = 0; j < len; j++) {
            patrolTagsADevice.put(patrolTags.get(j));
        }
        return patrolTagsADevice;
    }

    @Override
    public JSONArray getLevelsByAReader(String opt, String devId) throws JSONException {
        JSONArray levels = new JSONArray();
        JSONObject data = getDevByDevId(devId, "");
        JSONObject reader = new JSONObject(opt);

        // opt is a JSON object whose "index" selects a door entry in "data"; that entry's "levels"
        // array is returned.
        JSONArray doors = data.getJSONArray("data");
        levels = doors.getJSONObject(reader.getInt("index")).getJSONArray("levels");
        return levels;
    }

    @Override
    public boolean isPatrolPointUsed(String pointIds) {
        boolean flag = false;

        List<PatrolRoutePoint> retList = dao.isPatrolPointUsed(pointIds);
        if (retList.size() > 0) { // 已经使用
            flag = true;
        }
        return flag;
    }

    @Override
    public void validPointCount() {
        // The license is checked for the count after one more point. Example: 50 stored points
        // checks 51, and an OVER result puts 50 into the message.
        long pointCount = dao.getPointCount();
        logger.info("--------------------------curr point count:" + pointCount);
        logger.info("--------------------------patrol license:"
                + com.zk.common.guard.LicenseCheckUtil
                        .getDeviceCount(LicenseCheckUtil.LicenseModule.PAT));
        LicenseCheckUtil.ResultCode resultCode = com.zk.common.guard.LicenseCheckUtil
                .isCountOutRangePat((int) (pointCount + 1));
        if (resultCode.equals(LicenseCheckUtil.ResultCode.OVER)) {
            throw new ZKBusinessException(String.format(PageUtil
                    .i18n("${patrol_checkpoint_maxCount}"), pointCount));
        }

    }

    /**
     * Returns null for modules other than "acc"; a failing step is logged and thrown on as a
     * business error.
     */
    @Override
    public JSONObject getDevByDevId(String devId, String editPatrolTag) {
        JSONObject data = null;
        try {
            // devId must be numeric, and the patrol device must have a linked access device for
            // its sn to be read.
            PatrolDevice device = patrolDeviceBiz
                    .findUniqueBy("id", Integer.parseInt(devId));
            List<String> devSnList = new ArrayList<String>();
            devSnList.add(device.getDevice().getSn());

            List<Integer> patrolTagList = getPatrolReaderArray(devId, editPatrolTag);
            if ("acc".equalsIgnoreCase(device.getModule())) {// 门禁
                // An empty tag list is given -1 so the list passed to the API is never empty.
                if (patrolTagList.size() == 0) {
                    patrolTagList.add(-1);
                }
                data = PatrolDataFromApiUtil.getReadersAndLevelsByDevSn(devSnList, patrolTagList,
                        "id,name", "id,name", "readerNo,name");
            }

        } catch (Exception e) {
            logger.error("message", e);
            throw new ZKBusinessException(e);
        }
        return data;
    }

    @Override
    public PatrolPoint getPointByDevAndReader(Integer deviceId, String readerName) {
        // Both the patrol device id and the tag name must match for a single point.
        String[] propertyNames = { "patrolDevice.id", "patrolTagName" };
        Object[] values = { deviceId, readerName };
        return dao.findUniqueByProperties(propertyNames, values);
    }

    @Override
    public void updatePointByReaderNo(Short patrolTag, String pointName) {
        // The tag is compared as a string, and no match leaves everything unchanged.
        PatrolPoint patrolPoint = findUniqueBy("patrolTag", patrolTag.toString());
        if (Validator.isNotNull(patrolPoint)) {
            patrolPoint.setPatrolTagName(pointName);
            merge(patrolPoint);
        }

    }

}
