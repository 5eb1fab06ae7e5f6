/*
 * Pairs an integer type tag with an untyped payload; callers must cast getData according to
 * getType.
 */
package com.garvolio.oops.group.model;

public class GroupPhotoModel {


  private int type;

  public int getType() {
    return type;
  }


  private Object data;

  public Object getData() {
    return data;
  }

  public GroupPhotoModel(int type, Object data) {
    this.type = type;
    this.data = data;
  }

}
