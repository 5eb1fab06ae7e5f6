/*
 * Holds a fans-group response parsed by fastjson. The JSON keys named in each @JSONField fill the
 * ticker, joined-group, recommended-group and recommended-star lists, alongside whatever Resp
 * carries.
 */
package com.garvolio.oops.fansgroup.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class FansGroup extends Resp {
    @JSONField(name = "ticker")
    public List<FansGroupTickerInfo> ticker;
    @JSONField(name = "groups")
    public List<MyGroupInfo> groupList;
    @JSONField(name = "recommend_groups")
    public List<RecommendGroupInfo> recommendGroupList;
    @JSONField(name = "recommend_stars")
    public List<RecommendStarInfo> recommendStarList;
}
