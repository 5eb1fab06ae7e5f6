/*
 * Holds the group id and group color a post toolbar needs.
 */
package com.garvolio.oops.group.model;

/**
 * 小组话题工具栏相关数据
 */
public class GroupPostToolBarWrapper {

  public int groupId;
  public int groupColor;

  public GroupPostToolBarWrapper() {
  }

}
