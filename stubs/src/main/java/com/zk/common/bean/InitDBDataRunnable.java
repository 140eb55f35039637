// Stand-in for the host platform: database initialiser of a module, run at start in getInitOrder() order.
package com.zk.common.bean;

import java.util.List;

public interface InitDBDataRunnable {

	List<?> getInitDBData();

	int getInitOrder();
}
