// Stand-in for the host platform: the access-control module's API to other modules.
package com.zk.api.resource;

import java.util.List;

import org.codehaus.jettison.json.JSONObject;

public interface IAccResourceApi {
	JSONObject getDevInfoByDevName(String devName, String attributes);

	JSONObject getReaderByDevSN(List<String> devSns, List<Integer> readerIds, String readerAttributes);

	JSONObject getReaderInfoByReaderId(String readerIds, String attributes);
}
