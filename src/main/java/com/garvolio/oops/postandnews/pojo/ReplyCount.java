/*
 * Carries a user id with reply and unread counters parsed from a response.
 */
package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class ReplyCount extends Resp {
    public int uid; //用户id
    public int total; //未读消息总数
    public int unread_count;
}
