/*
 * Response carrying a list of GroupTeam entries under group_team.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class GroupTeamListQuery extends Resp {

    public List<GroupTeam> group_team;

}
