/*
 * Response carrying one GroupTeam together with its own error code and message.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class GroupTeamQuery extends Resp {

    public int dm_error;
    public String error_msg;    //错误信息
    public GroupTeam group_team;

}
