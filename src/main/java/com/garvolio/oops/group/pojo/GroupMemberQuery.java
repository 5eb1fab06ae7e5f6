/*
 * Response wrapping a group's team data read from group_team.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class GroupMemberQuery extends Resp {

  public GroupTeam group_team;

}
