/*
 * Join response with the group's stats and a reward object.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 加入小组
 */
public class GroupJoin extends Resp {

  public GroupStat group_stat;
  public Reward reward;

}
