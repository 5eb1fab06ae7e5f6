/*
 * A ranklist whose typed StarList entries are read from the JSON key tags.
 */
package com.garvolio.oops.plaza.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class StarRanklist extends BaseRanklist {
    @JSONField(name = "tags")
    public List<StarList> starLists;
}
