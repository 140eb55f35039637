// Stand-in for the host platform: area service bean of the base module.
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseAreaBiz;

import org.springframework.stereotype.Service;

@Service("baseAreaBiz")
public class BaseAreaBiz implements IBaseAreaBiz {
}
