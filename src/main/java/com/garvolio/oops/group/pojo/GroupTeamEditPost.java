/*
 * Carries the values for a team edit request and builds the nested JSON body from them, with gid
 * at the top level and the team fields under group_team.
 */
package com.garvolio.oops.group.pojo;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.common.pojo.Resp;

/**
 * 圈团队编辑 POST 请求的 Entity
 */
public class GroupTeamEditPost extends Resp {

    public int gid;
    public int team_id;
    public int team_type;
    public String team_name;
    public String member_list;
    public String del_member;
    public TeamPower power;

    public GroupTeamEditPost(int gid, int team_id, int team_type, String team_name, String member_list, String del_member, TeamPower power) {
        this.gid = gid;
        this.team_id = team_id;
        this.team_type = team_type;
        this.team_name = team_name;
        this.member_list = member_list;
        this.del_member = del_member;
        this.power = power;
    }

    /**
     * 生成 {"gid": ..., "group_team": {...}} 形式的请求体
     */
    public JSONObject toJsonObject() {
        JSONObject jsonGroupTeam = new JSONObject();
        jsonGroupTeam.put("team_id", team_id);
        jsonGroupTeam.put("team_type", team_type);
        jsonGroupTeam.put("team_name", team_name);
        // member_list and del_member go in as the strings they were given, without parsing.
        jsonGroupTeam.put("member_list", member_list);
        jsonGroupTeam.put("del_member", del_member);
        // power must be non-null here, because its own toJsonObject is called to build the nested
        // power object.
        jsonGroupTeam.put("power", power.toJsonObject());

        JSONObject jsonGroupTeamEdit = new JSONObject();
        jsonGroupTeamEdit.put("gid", gid);
        // For gid 12 and team_id 3 this produces {"gid":12,"group_team":{"team_id":3,...}}.
        jsonGroupTeamEdit.put("group_team", jsonGroupTeam);

        return jsonGroupTeamEdit;
    }
}
