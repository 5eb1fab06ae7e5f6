package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 圈性质
 * 
 */

public class GroupPublicProperty extends Resp {

	public int dm_error;
	public String error_msg;	//错误信息
	/**
	 * This is a plain int, so values outside those listed still parse and must be handled by
	 * callers.
	 */
	public int public_property;	//1-完全公开  0-名称公开  0-彻底私密

}
