/*
 * Pairs a post row's integer type tag with an untyped payload, fixed at construction; the type
 * decides how getData is cast.
 */
package com.garvolio.oops.group.model;

public class GroupPostModel {



  public Object getData() {
    return data;
  }

  private Object data;

  public int getType() {
    return type;
  }

  private int type;

  public GroupPostModel(int type, Object data) {
    this.type = type;
    this.data = data;
  }
}
