// Stand-in for the host platform: device verification-mode service bean.
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDeviceVerifyModeBiz;

import org.springframework.stereotype.Service;

@Service("accDeviceVerifyModeBiz")
public class AccDeviceVerifyModeBiz implements IAccDeviceVerifyModeBiz {
}
