// Stand-in for the host platform: business refusal, shown to the user as {"ret": code, "msg": message}.
package com.zk.common.exception;

public class ZKBusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	public ZKBusinessException(String code, String message) {
		super(message);
		this.code = code;
	}

	public ZKBusinessException(String message) {
		this("500", message);
	}

	public ZKBusinessException(Throwable cause) {
		super(cause);
		this.code = "500";
	}

	public String getCode() {
		return code;
	}
}
