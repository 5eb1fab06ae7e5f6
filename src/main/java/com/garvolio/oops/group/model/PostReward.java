/*
 * Records a reward amount for a post in a group and carries it between Android components as a
 * Parcelable.
 */
package com.garvolio.oops.group.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PostReward  implements Parcelable{
  public int pid;
  public int reward;
  public int gid;

  /**
   * Parameters come in the order pid, gid, reward, which differs from the field and parcel order
   * pid, reward, gid, so callers must follow the constructor's order.
   */
  public PostReward(int pid, int gid, int reward) {
    this.pid = pid;
    this.reward = reward;
    this.gid = gid;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.pid);
    dest.writeInt(this.reward);
    dest.writeInt(this.gid);
  }

  protected PostReward(Parcel in) {
    this.pid = in.readInt();
    this.reward = in.readInt();
    this.gid = in.readInt();
  }

  public static final Creator<PostReward> CREATOR = new Creator<PostReward>() {
    @Override
    public PostReward createFromParcel(Parcel source) {
      return new PostReward(source);
    }

    @Override
    public PostReward[] newArray(int size) {
      return new PostReward[size];
    }
  };
}
