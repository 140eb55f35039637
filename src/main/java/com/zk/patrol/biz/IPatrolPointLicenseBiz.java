/*
 * Declares a single operation that returns the patrol point count as an int.
 */
package com.zk.patrol.biz;

import com.zk.common.guard.annotation.InmutableClassSign;

@InmutableClassSign(module="patrol")
public interface IPatrolPointLicenseBiz {
	public int getPatrolPointCount();
}
