// Stand-in for the host platform: area service of the base module.
package com.zk.base.biz;

public interface IBaseAreaBiz {
}
