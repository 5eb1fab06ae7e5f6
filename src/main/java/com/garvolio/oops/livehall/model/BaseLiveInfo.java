/*
 * Holds the fields a live broadcast and a recorded one share, filled from JSON, where create_time
 * and watch_users map to camel-case fields.
 */
package com.garvolio.oops.livehall.model;

import com.alibaba.fastjson.annotation.JSONField;

public class BaseLiveInfo {

    public String city;

    @JSONField(name = "create_time")
    public int createTime;

    public String image;

    public String rid;

    public LiveStarInfo star;

    public String title;

    @JSONField(name = "watch_users")
    public int watchUsers;

    /**
     * Excluded from JSON both ways, so parsing leaves it null and serializing omits it; any value
     * comes from code after parsing.
     */
    @JSONField(serialize = false, deserialize = false)
    public String elapsedTime;
}
