/*
 * Base for typed lists: an id and name read from type_id and type_name.
 */
package com.garvolio.oops.plaza.pojo;

import com.alibaba.fastjson.annotation.JSONField;

public class RanklistType {
    @JSONField(name = "type_id")
    public int typeId;

    @JSONField(name = "type_name")
    public String typeName;
}
