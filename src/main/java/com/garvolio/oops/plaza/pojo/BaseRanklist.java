/*
 * Common header for a ranklist: title, type, and an is_has_more flag.
 */
package com.garvolio.oops.plaza.pojo;

import com.alibaba.fastjson.annotation.JSONField;

public class BaseRanklist {
    public String title;
    public String type;

    @JSONField(name = "is_has_more")
    public int hasMoreData;
}
