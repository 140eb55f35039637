/*
 * Prunes the patrol_transaction table by create_time according to keptMonth through the shared
 * data-clean service; failures are logged, not rethrown.
 */
package com.zk.patrol.util;

import com.zk.base.biz.impl.BaseDataCleanBiz;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 巡更数据清理 
 *
 */
@Service
public class PatrolScheduleDataClean {
	
	@Autowired
	private BaseDataCleanBiz baseDataCleanBiz;
	
	private static Logger logger = Logger.getLogger(PatrolScheduleDataClean.class);
	
	public void executePatrolTableClean(String keptMonth){
		try {
			baseDataCleanBiz.execute("patrol_transaction", "create_time", keptMonth);			
		}catch (Exception e) {
			logger.error("exception",e);
		}
	}
}
