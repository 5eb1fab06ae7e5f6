package com.garvolio.oops.plaza.pojo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One row of a group ranklist: the group, its member count and its heat (the value ranked by).
 */
public class RankGroupInfo {
    public int gid;
    public String group_name;
    public String group_logo;
    public int member_count;
    public int hot;
    /**
     * Zero-based place in the list, set in code; never read from or written to JSON.
     */
    @JSONField(serialize = false, deserialize = false)
    public int ranklistNumber;
}
