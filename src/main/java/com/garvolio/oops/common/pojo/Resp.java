/*
 * Carries a server reply's error code and message and exposes them through the ResponseStatus
 * interface.
 */
package com.garvolio.oops.common.pojo;

import com.garvolio.infrastructure.errors.ResponseStatus;

/**
 * 服务器响应状态监听，可根据自己需求自定义监听返回错误码和提示
 */
public class Resp implements ResponseStatus {
	public int dm_error;
	public String error_msg;

	@Override
	public int responseCode() {
		return dm_error;
	}

	@Override
	public String responseMessage() {
		return error_msg;
	}
}
