// Stand-in for the host platform: access-control device service on acc_device.
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.dao.AccDeviceDao;
import com.zk.acc.entity.AccDevice;
import com.zk.common.biz.generic.BaseBiz;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("accDeviceBiz")
@Transactional
public class AccDeviceBiz extends BaseBiz<AccDevice, AccDeviceDao> implements IAccDeviceBiz {
}
