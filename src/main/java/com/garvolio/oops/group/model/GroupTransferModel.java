/*
 * Carries a group's summary (id, logo, level, name, activity, member count and verification flag)
 * between Android components as a Parcelable. The one-argument constructor sets only gid, leaving
 * the strings null and the other ints 0, while the seven-argument constructor sets every field.
 * writeToParcel and the Parcel constructor form a pair whose field order must match exactly.
 */
package com.garvolio.oops.group.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupTransferModel implements Parcelable {

  public int gid;
  public String groupLogo;
  public int groupLevel;
  public String groupName;
  public String groupActive;
  public int groupMemberNum;
  public int isVerify; // 认证

  public GroupTransferModel() {
  }

  public GroupTransferModel(int gid) {
    this.gid = gid;
  }

  public GroupTransferModel(int gid, String groupLogo, int groupLevel, String groupName, String groupActive, int groupMemberNum, int isVerify) {
    this.gid = gid;
    this.groupLogo = groupLogo;
    this.groupLevel = groupLevel;
    this.groupName = groupName;
    this.groupActive = groupActive;
    this.groupMemberNum = groupMemberNum;
    this.isVerify = isVerify;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.gid);
    dest.writeString(this.groupLogo);
    dest.writeInt(this.groupLevel);
    dest.writeString(this.groupName);
    dest.writeString(this.groupActive);
    dest.writeInt(this.groupMemberNum);
    dest.writeInt(this.isVerify);
  }

  /**
   * Reads the seven fields in write order, int, string, int, string, string, int, int; changing
   * one side without the other would misread every later field.
   */
  protected GroupTransferModel(Parcel in) {
    this.gid = in.readInt();
    this.groupLogo = in.readString();
    this.groupLevel = in.readInt();
    this.groupName = in.readString();
    this.groupActive = in.readString();
    this.groupMemberNum = in.readInt();
    this.isVerify = in.readInt();
  }

  public static final Creator<GroupTransferModel> CREATOR = new Creator<GroupTransferModel>() {
    @Override
    public GroupTransferModel createFromParcel(Parcel source) {
      return new GroupTransferModel(source);
    }

    @Override
    public GroupTransferModel[] newArray(int size) {
      return new GroupTransferModel[size];
    }
  };
}
