package com.evvotix.konka.plugins;

/**
 * The answer of every plugin call, as the page reads it: errorCode 0 is success.
 */
public class ApiResult {
	private int errorCode;
	private String msg;
	private Object data;

	public ApiResult(int errorCode, String msg, Object data)
	{
		this.errorCode = errorCode;
		this.msg = msg;
		this.data = data;
	}
}
