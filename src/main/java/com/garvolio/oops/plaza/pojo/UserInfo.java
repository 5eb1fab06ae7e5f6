/*
 * One user entry whose avatar maps to photo_pic; ranklistNumber is skipped by fastjson in both
 * serialization and deserialization.
 */
package com.garvolio.oops.plaza.pojo;

import com.alibaba.fastjson.annotation.JSONField;

public class UserInfo {
    public int uid;
    public String nick;
    @JSONField(name = "photo_pic")
    public String avatar;
    public int val;
    @JSONField(serialize = false, deserialize = false)
    public int ranklistNumber;

}
