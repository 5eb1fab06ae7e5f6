/*
 * One star entry with its id, name, hot value and picture, and its groups read from hot_groups;
 * ranklistNumber is skipped by fastjson in both directions.
 */
package com.garvolio.oops.plaza.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class StarInfo {
    @JSONField(name = "star_id")
    public int starId;
    public String name;
    public int hot;
    public String picture;
    @JSONField(name = "hot_groups")
    public List<RankGroupInfo> hotGroupList;
    @JSONField(serialize = false, deserialize = false)
    public int ranklistNumber;
}
