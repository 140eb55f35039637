// Stand-in for the host platform: callbacks the access-control module makes on other modules when a device changes.
package com.zk.acc.innerinvoke;

import com.zk.acc.entity.AccDevice;

import java.util.Map;

public abstract class AccDeviceInnerInvokeAbstract {
	public abstract void edit(AccDevice accDevice, Map<String, Object> map);

	public abstract void del(AccDevice accDevice);
}
