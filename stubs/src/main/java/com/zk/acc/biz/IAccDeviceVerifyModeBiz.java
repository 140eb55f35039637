// Stand-in for the host platform: device verification-mode service (injected, never called).
package com.zk.acc.biz;

public interface IAccDeviceVerifyModeBiz {
}
