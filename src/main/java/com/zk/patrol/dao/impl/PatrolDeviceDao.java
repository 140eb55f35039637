/*
 * Repository for patrol devices, querying through HQL text built with String.format.
 */
package com.zk.patrol.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.patrol.dao.IPatrolDeviceDao;
import com.zk.patrol.entity.PatrolDevice;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PatrolDeviceDao extends BaseDao<PatrolDevice> implements IPatrolDeviceDao {

	public List<PatrolDevice> getPatDevices() {
		String sql = "from PatrolDevice e where e.module <> '%s'";
		return super.findEntity(String.format(sql, "patrol"));
	}

	@Override
	public List<PatrolDevice> isDevUsed(String ids) {
		// Matches patrol points whose device id is in the list; a non-empty result means at least
		// one listed device is in use.
		String sql = "from PatrolPoint e where e.patrolDevice.id in(%s)";
		return super.findEntity(String.format(sql, toIdList(ids)));
	}

	/**
	 * Splits on commas, trims and parses each part as a long, then rejoins: " 3, 12" becomes
	 * "3,12". An empty or non-numeric part throws NumberFormatException.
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
}
