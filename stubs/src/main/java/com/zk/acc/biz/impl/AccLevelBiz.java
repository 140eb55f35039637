// Stand-in for the host platform: access-level service (only its class is used, as a logger name).
package com.zk.acc.biz.impl;

public class AccLevelBiz {
}
