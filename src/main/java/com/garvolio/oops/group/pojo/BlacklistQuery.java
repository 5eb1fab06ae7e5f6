/*
 * A list of blacklisted users with the total count and response status fields.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class BlacklistQuery extends Resp{

    public int black_all_cnt;
    public int dm_error;
    public String error_msg;

    public List<Blacklist > black_list;
}
