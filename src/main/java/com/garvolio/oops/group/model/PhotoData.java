/*
 * A single group photo (url, photo id, group id, album id, update time and an up count) that can
 * be parceled between Android components. simpleIns builds one from just a url, filling the ints
 * with 0 and the strings with empty text, whereas the one-argument constructor leaves the strings
 * null.
 */
package com.garvolio.oops.group.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoData implements Parcelable {

  public PhotoData(String url) {
    this.url = url;
  }

  public PhotoData(String url, int pid, int gid, String albumsId, String updateTime, int upNum) {
    this.url = url;
    this.pid = pid;
    this.gid = gid;
    this.albumsId = albumsId;
    this.updateTime = updateTime;
    this.upNum = upNum;
  }

  public static PhotoData simpleIns(String url) {
    return new PhotoData(url, 0, 0, "", "", 0);
  }

  /**
   * 照片地址
   */
  public String url;
  /**
   * 照片id
   */
  public int pid;
  /**
   * 群id
   */
  public int gid;
  /**
   * 相册id
   */
  public String albumsId;
  /**
   * 图片更新时间
   */
  public String updateTime;
  /**
   * 赞发数
   */
  public int upNum;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.url);
    dest.writeInt(this.pid);
    dest.writeInt(this.gid);
    dest.writeString(this.albumsId);
    dest.writeString(this.updateTime);
    dest.writeInt(this.upNum);
  }

  public static final Creator<PhotoData> CREATOR = new Creator<PhotoData>() {
    @Override
    public PhotoData createFromParcel(Parcel source) {
      // Java evaluates arguments left to right, so these reads run in the same order writeToParcel
      // wrote url, pid, gid, albumsId, updateTime, upNum; reordering either side would mismatch
      // them.
      return new PhotoData(source.readString(), source.readInt(), source.readInt(), source.readString(), source.readString(), source.readInt());
    }

    @Override
    public PhotoData[] newArray(int size) {
      return new PhotoData[size];
    }
  };
}
