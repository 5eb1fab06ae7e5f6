/*
 * Response carrying one list of members, the total member count, an error code and a message.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * 查询成员
 */
public class MemberQuery extends Resp {
    public List<Member> member_list;
    public int member_all_cnt;
    public int dm_error;
    public String error_msg;

}
