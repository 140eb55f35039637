/*
 * Counts stored patrol points for license checks. It runs an HQL count through the point service,
 * which returns a Long, and narrows it to int.
 */
package com.zk.patrol.biz.impl;

import com.zk.common.guard.annotation.InmutableClassSign;
import com.zk.patrol.biz.IPatrolPointBiz;
import com.zk.patrol.biz.IPatrolPointLicenseBiz;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@InmutableClassSign(module = "patrol")
@Service
public class PatrolPointLicenseBiz implements IPatrolPointLicenseBiz {
 @Autowired
 private IPatrolPointBiz patrolPointBiz;
 
 @Override
 public int getPatrolPointCount() {
  long pointCount=(Long)patrolPointBiz.find("select count(id) from PatrolPoint").get(0);
  return (int)pointCount;
 }
 

}
