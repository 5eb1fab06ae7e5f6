/*
 * Server reply for a share query, adding a reward object to the inherited error fields.
 */
package com.garvolio.oops.common.pojo;

import com.garvolio.oops.group.pojo.Reward;

/**
 * <pre>
 * 分享查询
 * {"dm_error":0,"err_msg":"","reward":{"show":"123","percent":3,"reward":2,"taskid":4,"fee":1}}
 * </pre>
 * 
 * 
 */
public class ShareQuery extends Resp {
	public Reward reward;
}
