/*
 * Adds one page of followed users and its paging data to the common Resp reply, so userList can be
 * shorter than total.
 */
package com.garvolio.oops.mine.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * 关注列表的一页：total为总数，lastTime为下一页的游标（请求参数last_time）。
 */
public class AttentionalUserSet extends Resp {
    public List<AttentionalUser> userList;
    public int total;
    public long lastTime;
}
