/*
 * Describes the broadcaster attached to a live item; star_id in the JSON maps to starId.
 */
package com.garvolio.oops.livehall.model;

import com.alibaba.fastjson.annotation.JSONField;

public class LiveStarInfo {

    public int hot;

    public String name;

    public String picture;

    @JSONField(name="star_id")
    public int starId;
}
