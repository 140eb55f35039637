// Stand-in for the host platform: access-control device service.
package com.zk.acc.biz;

import com.zk.acc.entity.AccDevice;
import com.zk.common.biz.generic.IBaseBiz;

public interface IAccDeviceBiz extends IBaseBiz<AccDevice> {
}
