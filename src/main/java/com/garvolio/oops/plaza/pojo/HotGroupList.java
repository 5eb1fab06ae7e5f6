/*
 * A typed list, with type_id and type_name, holding RankGroupInfo entries under data.
 */
package com.garvolio.oops.plaza.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class HotGroupList extends RanklistType {
    @JSONField(name = "data")
    public List<RankGroupInfo> rankGroupInfoList;
}
