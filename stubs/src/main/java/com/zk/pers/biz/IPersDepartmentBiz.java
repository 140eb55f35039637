// Stand-in for the host platform: personnel department service (injected, never called).
package com.zk.pers.biz;

public interface IPersDepartmentBiz {
}
