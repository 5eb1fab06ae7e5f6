/*
 * A ranklist whose GroupFund entries are read from the JSON key data.
 */
package com.garvolio.oops.plaza.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class GroupFundRanklist extends BaseRanklist {
    @JSONField(name = "data")
    public List<GroupFund> groupFundList;
}
