/*
 * Check-in result holding the reward, the group's stats and a user count read from beat_users.
 */
package com.garvolio.oops.group.pojo;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class GroupCheckIn extends Resp {

  public Reward reward;

  @JSONField(name = "beat_users")
  public int beatUsers;

  public GroupStat group_stat;

}
