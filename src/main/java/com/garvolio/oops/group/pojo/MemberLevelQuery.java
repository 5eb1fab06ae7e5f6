/*
 * Response carrying a list of member levels, with its own error code and message.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * 等级查询响应
 */
public class MemberLevelQuery extends Resp {
    public List<MemberLevel> member_level;
    public int dm_error;
    public String error_msg;
}
