/*
 * Wraps a group's basic info together with the response status inherited from Resp so that both
 * survive parceling.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 小组基本信息容器
 */
public class BasicGroupContainer extends Resp implements Parcelable {

  public BasicGroupInfo group_basic;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The inherited dm_error and error_msg are written ahead of the nested group info, and the
    // Parcel constructor reads them back in that same order before the group info.
    dest.writeInt(this.dm_error);
    dest.writeString(this.error_msg);
    dest.writeParcelable(this.group_basic, 0);
  }

  public BasicGroupContainer() {
  }

  protected BasicGroupContainer(Parcel in) {
    this.dm_error = in.readInt();
    this.error_msg = in.readString();
    this.group_basic = in.readParcelable(BasicGroupInfo.class.getClassLoader());
  }

  public static final Parcelable.Creator<BasicGroupContainer> CREATOR = new Parcelable.Creator<BasicGroupContainer>() {
    @Override
    public BasicGroupContainer createFromParcel(Parcel source) {
      return new BasicGroupContainer(source);
    }

    @Override
    public BasicGroupContainer[] newArray(int size) {
      return new BasicGroupContainer[size];
    }
  };
}
