/*
 * JSON model whose fastjson annotations map the snake_case keys is_migoo, vip_level and end_time
 * onto camelCase fields.
 */
package com.garvolio.oops.mine.pojo;

import com.alibaba.fastjson.annotation.JSONField;

public class MigooInfo {
    @JSONField(name = "is_migoo")
    public int isMigoo;
    @JSONField(name = "vip_level")
    public int vipLevel;
    @JSONField(name = "end_time")
    public int endTime;
}
