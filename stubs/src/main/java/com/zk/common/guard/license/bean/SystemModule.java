// Stand-in for the host platform: licensed modules.
package com.zk.common.guard.license.bean;

public enum SystemModule {
	PAT
}
