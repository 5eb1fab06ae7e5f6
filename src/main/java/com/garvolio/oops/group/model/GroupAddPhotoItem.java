/*
 * Marks an add-photo entry by carrying just the id of its group.
 */
package com.garvolio.oops.group.model;

/**
 * 小组添加图片
 */
public class GroupAddPhotoItem {

  public int groupId;

  public GroupAddPhotoItem(int groupId) {
    this.groupId = groupId;
  }

}
