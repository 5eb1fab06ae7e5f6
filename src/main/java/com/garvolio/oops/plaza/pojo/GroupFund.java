/*
 * One group's fund entry, mapped from snake_case JSON keys; ranklistNumber is skipped by fastjson
 * in both serialization and deserialization.
 */
package com.garvolio.oops.plaza.pojo;

import com.alibaba.fastjson.annotation.JSONField;

public class GroupFund {
    public int gid;
    @JSONField(name = "group_logo")
    public String groupLogo;
    @JSONField(name = "group_name")
    public String group_name;
    @JSONField(name = "group_fund")
    public int groupFund;

    @JSONField(serialize = false, deserialize = false)
    public int ranklistNumber;
}
