// Stand-in for the host platform: access-control device API (answers through AccResourceApi).
package com.zk.acc.resources.api;

import com.zk.api.resource.IAccResourceApi;

import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("accDeviceApi")
public class AccDeviceApi {
	@Autowired
	private IAccResourceApi accResourceApi;

	/** Devices by name, as IAccResourceApi.getDevInfoByDevName. */
	public JSONObject getLevelDevInfoByDevName(String devName, String attributes) {
		return accResourceApi.getDevInfoByDevName(devName, attributes);
	}

	/** Free readers of the devices, as IAccResourceApi.getReaderByDevSN (door and level attributes unused). */
	public JSONObject getDoorReaderLevelBySnReaderId(List<String> devSns, List<Integer> readerIds, String doorAttrs,
			String levelAttrs, String readerAttrs) {
		return accResourceApi.getReaderByDevSN(devSns, readerIds, readerAttrs);
	}
}
