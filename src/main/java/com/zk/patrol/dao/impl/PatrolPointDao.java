/*
 * Repository for patrol points. It reads point tags per device, finds route points referencing
 * given points, maps tags to reader ids through a native device-door-reader join, and counts
 * points with a Criteria projection.
 */
package com.zk.patrol.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.patrol.dao.IPatrolPointDao;
import com.zk.patrol.entity.PatrolPoint;
import com.zk.patrol.entity.PatrolRoutePoint;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Projections;
import org.springframework.stereotype.Repository;

@Repository
public class PatrolPointDao extends BaseDao<PatrolPoint> implements IPatrolPointDao {

	@Override
	public List<String> getPatrolReaderArray(String devId, String patrolTag) {
		List<String> list = null;
		// With a non-blank patrolTag, that tag is bound as a parameter and left out; otherwise
		// every tag on the device is returned. devId must parse as an int or NumberFormatException
		// is thrown.
		if(StringUtils.isNotBlank(patrolTag)){
			String hql = "SELECT point.patrolTag FROM PatrolPoint point "
					+ "where point.patrolDevice.id=%s and point.patrolTag != ?";
			list = find(String.format(hql, Integer.parseInt(devId)), patrolTag);
		}else{
			String hql = "SELECT point.patrolTag FROM PatrolPoint point "
					+ "where point.patrolDevice.id=%s";
			list = find(String.format(hql, Integer.parseInt(devId)));
		}
		return list;
	}

	@Override
	public List<PatrolRoutePoint> isPatrolPointUsed(String ids) {
		// A non-empty result means at least one listed point belongs to a route.
		String hql = "from PatrolRoutePoint e where e.patrolPoint.id in(%s)";
		return super.find(String.format(hql, toIdList(ids)));
	}

	/**
	 * Rebuilds a comma list from parsed longs, e.g. "4, 9" becomes "4,9".
	 */
	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(Long.parseLong(id.trim()));
		}
		return sb.toString();
	}

	@Override
	public List<Object> getReaderIdByPatrolTag(int accDevId, String patrolTags) {
		// Left joins walk from device to door to reader; patrolTags is inserted as given, so it
		// must already be a comma-separated list of reader numbers.
		String sql = "select reader.id from acc_device dev "
				+ "left join acc_door door on dev.id=door.dev_id "
				+ "left join acc_reader reader on door.id = reader.door_id "
				+ "where dev.id='%s' and reader.reader_no in (%s)";
		return super.findBySQL(String.format(sql, accDevId, patrolTags));
	}

	@Override
	public long getPointCount() {
		// rowCount yields a single Long, unboxed here to the number of patrol points.
		return (long)super.createCriteria()
		    .setProjection( Projections.rowCount()).uniqueResult();
	}
}
