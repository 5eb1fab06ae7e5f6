/*
 * Holds a contribution count, a level and a title, and toJsonObject copies all three into a new
 * JSON object under keys that match the field names.
 */
package com.garvolio.oops.group.pojo;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.common.pojo.Resp;

public class MemberLevel extends Resp {
    public int contribution;
    public int level;
    public String title;

    public JSONObject toJsonObject() {
        JSONObject jsonMemberLevel = new JSONObject();
        jsonMemberLevel.put("contribution", contribution);
        jsonMemberLevel.put("level", level);
        jsonMemberLevel.put("title", title);
        return jsonMemberLevel;
    }
}
