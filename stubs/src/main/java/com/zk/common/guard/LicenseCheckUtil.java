// Stand-in for the host platform: licence check; there is no licence, so every count is over.
package com.zk.common.guard;

public class LicenseCheckUtil {

	public enum LicenseModule {
		PAT
	}

	public enum ResultCode {
		OVER
	}

	/** Language pack code; 1 would mean names without last name. */
	public static int getLanguagePack() {
		return 0;
	}

	/** Licensed count of the module: none. */
	public static int getDeviceCount(LicenseModule module) {
		return 0;
	}

	/** Always refuses: there is no licence key. */
	public static ResultCode isCountOutRangePat(int count) {
		return ResultCode.OVER;
	}
}
