/*
 * One user entry for invite lists, where fastjson fills inviteCount from the inv_count key and the
 * other fields by name.
 */
package com.garvolio.oops.group.pojo;

import com.alibaba.fastjson.annotation.JSONField;

public class InviteUserInfo {
    public int uid;
    public String name;
    public String img;
    @JSONField(name = "inv_count")
    public int inviteCount;
    public int gid;
    public int sex;
}
