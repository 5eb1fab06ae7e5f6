package com.garvolio.oops.plaza;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.plaza.pojo.BaseRanklist;
import com.garvolio.oops.plaza.pojo.GroupFundRanklist;
import com.garvolio.oops.plaza.pojo.HotGroupRanklist;
import com.garvolio.oops.plaza.pojo.NewGroupRanklist;
import com.garvolio.oops.plaza.pojo.Ranklist;
import com.garvolio.oops.plaza.pojo.RealtimeHotGroupRanklist;
import com.garvolio.oops.plaza.pojo.StarRanklist;
import com.garvolio.oops.plaza.pojo.TickList;
import com.garvolio.oops.plaza.pojo.UserRanklist;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reply handler of the plaza overview: reads the reply as a Ranklist whose sections
 * (ranklistMap) are built as the BaseRanklist subclass their type names, the same names the
 * ranking links use (24hour, star, newgroup, hotgroup, user, fund). A section of another type is
 * kept as a plain BaseRanklist. onOk gets the Ranklist.
 */
public abstract class PlazaCallback extends JsonHttpHandler<Object> {

    @Override
    public Object parseJson(String responseString, Class<Object> type) {
        JSONObject json = JSON.parseObject(responseString);
        Ranklist ranklist = new Ranklist();
        ranklist.dm_error = json.getIntValue("dm_error");
        ranklist.error_msg = json.getString("error_msg");
        ranklist.tickerList = json.getObject("tickerList", TickList.class);
        Map<String, BaseRanklist> sections = new LinkedHashMap<>();
        JSONObject map = json.getJSONObject("ranklistMap");
        if (map != null) {
            for (String key : map.keySet()) {
                JSONObject section = map.getJSONObject(key);
                sections.put(key, section.toJavaObject(sectionClass(key)));
            }
        }
        ranklist.ranklistMap = sections;
        return ranklist;
    }

    private static Class<? extends BaseRanklist> sectionClass(String type) {
        switch (type) {
            case "24hour":
                return HotGroupRanklist.class;
            case "star":
                return StarRanklist.class;
            case "newgroup":
                return NewGroupRanklist.class;
            case "hotgroup":
                return RealtimeHotGroupRanklist.class;
            case "user":
                return UserRanklist.class;
            case "fund":
                return GroupFundRanklist.class;
            default:
                return BaseRanklist.class;
        }
    }
}
