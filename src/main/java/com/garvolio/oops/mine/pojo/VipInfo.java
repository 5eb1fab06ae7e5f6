/*
 * JSON model for membership state, with fastjson mapping is_member and end_time onto camelCase
 * fields.
 */
package com.garvolio.oops.mine.pojo;

import com.alibaba.fastjson.annotation.JSONField;

public class VipInfo {
    @JSONField(name = "is_member")
    public int isMember;
    @JSONField(name = "end_time")
    public long endTime;
}
