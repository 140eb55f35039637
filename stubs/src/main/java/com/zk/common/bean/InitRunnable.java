// Stand-in for the host platform: start-up hook of a module.
package com.zk.common.bean;

public interface InitRunnable {

	void init();
}
