/*
 * Holds one page of reply items, plus the counts and last time used for paging.
 */
package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class ReplyList extends Resp {
    public List<ReplyItem> reply_list;
    public int response_count; //本次返回数据条数
    public int rest_count; //后续剩余数据条数
    public long last_time = 0; //最后一条消息的时间
}
