// Stand-in for the host platform: a module's licence facts.
package com.zk.common.guard.auth;

import com.zk.common.guard.license.bean.SystemModule;

public interface IModuleAuthDefault {

	boolean enable();

	SystemModule module();

	int controlCount();
}
