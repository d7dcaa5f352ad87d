package com.zq.core.exception;

/**
 * 业务操作错误：服务器返回 code >= 400 时由 ApiRequestService 抛出，errCode 即返回的 code。
 */
public class UserOperateException extends Exception {
	private static final long serialVersionUID = 1L;
	private int errCode;

	public UserOperateException(int code, String msg) {
		super(msg);
		this.errCode = code;
	}

	public int getErrCode() {
		return errCode;
	}
}
