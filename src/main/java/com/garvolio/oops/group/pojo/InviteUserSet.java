/*
 * Response listing InviteUserInfo entries with a total; fastjson maps last_time to lastTime and
 * children to inviteUserInfos.
 */
package com.garvolio.oops.group.pojo;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class InviteUserSet extends Resp{
    public int total;

    @JSONField(name = "last_time")
    public long lastTime;

    @JSONField(name = "children")
    public List<InviteUserInfo> inviteUserInfos;
}
