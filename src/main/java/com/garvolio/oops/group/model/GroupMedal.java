/*
 * A medal with an id, name and picture that can be passed between Android components as a
 * Parcelable.
 */
package com.garvolio.oops.group.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupMedal implements Parcelable {
  public int id;
  public String name;
  public String pic;
  public int gid;

  public GroupMedal() {
  }

  /**
   * Reads id, name and pic in the order writeToParcel wrote them; gid is not part of the parcel,
   * so a copy rebuilt here has gid 0.
   */
  protected GroupMedal(Parcel in) {
    this.id = in.readInt();
    this.name = in.readString();
    this.pic = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.name);
    dest.writeString(this.pic);
  }

  public static final Creator<GroupMedal> CREATOR = new Creator<GroupMedal>() {
    @Override
    public GroupMedal createFromParcel(Parcel source) {
      return new GroupMedal(source);
    }

    @Override
    public GroupMedal[] newArray(int size) {
      return new GroupMedal[size];
    }
  };
}
