/*
 * Packs the group page's raise-fund post, pinned post list, regular post list and a spare string
 * into one Parcelable so they can travel together between Android components. writeToParcel and
 * the Parcel constructor must handle the four fields in the same order: the three Parcelable
 * fields first, then the string.
 */
package com.garvolio.oops.group.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.GroupPostList;
import com.garvolio.oops.group.pojo.GroupTopPostList;
import com.garvolio.oops.raisefund.pojo.RaiseFundGroupPost;

/**
 * 小组主页面数据组装
 */
public class GroupFaceBundle extends Resp implements Parcelable {

  public RaiseFundGroupPost fund_raise;
  public GroupTopPostList top_post;
  public GroupPostList post_list;
  public String str;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeParcelable records each nested object's class name before its data, so readParcelable
    // can rebuild it; a null field is written as null and read back as null.
    dest.writeParcelable(this.fund_raise, 0);
    dest.writeParcelable(this.top_post, 0);
    dest.writeParcelable(this.post_list, 0);
    dest.writeString(this.str);
  }

  public GroupFaceBundle() {
  }

  protected GroupFaceBundle(Parcel in) {
    this.fund_raise = in.readParcelable(RaiseFundGroupPost.class.getClassLoader());
    this.top_post = in.readParcelable(GroupPostList.class.getClassLoader());
    this.post_list = in.readParcelable(GroupPostList.class.getClassLoader());
    this.str = in.readString();
  }

  public static final Parcelable.Creator<GroupFaceBundle> CREATOR = new Parcelable.Creator<GroupFaceBundle>() {
    @Override
    public GroupFaceBundle createFromParcel(Parcel source) {
      return new GroupFaceBundle(source);
    }

    @Override
    public GroupFaceBundle[] newArray(int size) {
      return new GroupFaceBundle[size];
    }
  };
}
