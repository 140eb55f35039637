/*
 * Uses the Redis list PAT_TRANSACTION as a FIFO queue of JSON AccTransaction records:
 * putPatTransaction appends at the tail, getPatTransactions reads up to the first 50 without
 * removing them, and removeTransactions should then be called with the count actually handled.
 */
package com.zk.patrol.util;

import com.zk.acc.entity.AccTransaction;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.Redis;
import com.zk.common.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class PatrolRedisUtil {
	
	private static Redis redis = Redis.getInstance();
	
	public static void putPatTransaction(AccTransaction accTransaction) {
		if(Validator.isNotNull(accTransaction))
			redis.rpush("PAT_TRANSACTION", GsonUtil.toJson(accTransaction));
	}
	
	public static List<AccTransaction> getPatTransactions(){
		List<AccTransaction> accTransactions=new ArrayList<AccTransaction>();
		List<String> transList = redis.lrange("PAT_TRANSACTION", 0L, 49L);
		AccTransaction tempTran=null;
		if(Validator.isNotNull(transList)){
			for(String tran:transList){
				tempTran=(AccTransaction) GsonUtil.fromJson(tran,AccTransaction.class);
				accTransactions.add(tempTran);
			}
		}
		return accTransactions;
	}
	
	public static boolean existsTranData(){
		boolean result=false;
		return result;
	}
	
	public static void removeTransactions(int size){
		// ltrim keeps index size through the end, dropping exactly the first size entries; size 0
		// keeps everything.
		redis.ltrim("PAT_TRANSACTION", size, -1L);
	}
}
