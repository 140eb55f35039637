// Stand-in for the host platform: callbacks the personnel module makes on a business module when persons change.
package com.zk.pers.innerinvoke;

import com.zk.pers.entity.PersPerson;

import java.util.Map;

public abstract class PersPersonInnerInvokeAbstract {
	public abstract void edit(PersPerson person, Map<String, Object> map);

	public abstract void delFakeById(Map<String, Object> map);

	public abstract void delRealById(Map<String, Object> map);

	public abstract void updateToRecoverNormal(Map<String, Object> map);

	public abstract void doDimissionById(Map<String, Object> map);

	public abstract void operaPersonInfo(String methodName, Map<String, Object> map);

	public abstract void saveImportPerson(Map<String, Object> map);

	public abstract void importPersonData(Map<String, Object> map);
}
