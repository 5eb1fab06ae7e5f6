/*
 * Describes a pinned post: its type, pin and highlight flags, group and post ids, title, lucky
 * floors and group colour. It is passed between Android components as a Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order, including where the string list sits.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 置顶帖
 *
 */
public class TopPost implements Parcelable {

    /**
     * 帖子类型
     */
    public int p_type;

    /**
     * 置顶状态
     */
    public int is_top;

    /**
     * 小组id
     */
    public int gid;

    /**
     * 帖子id
     */
    public int pid;

    /**
     * 帖子标题
     */
    public String title;
    /**
     * 精华标记
     */
    public int good;

    /**
     * 幸运楼层
     */
    public List<String> luck_floor;

    /**
     * 帖子所在小组颜色
     */
    public int groupColor;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(p_type);
        parcel.writeInt(is_top);
        parcel.writeInt(gid);
        parcel.writeInt(pid);
        parcel.writeString(title);
        parcel.writeInt(good);
        // Writes the list length before the strings so that createStringArrayList can rebuild it.
        // A null list is recorded as such and reads back as null, not as an empty list.
        parcel.writeStringList(luck_floor);
        parcel.writeInt(groupColor);
    }

    public static final Creator<TopPost> CREATOR = new Creator<TopPost>() {
        @Override
        public TopPost createFromParcel(Parcel parcel) {
            return new TopPost(parcel);
        }

        @Override
        public TopPost[] newArray(int i) {
            return new TopPost[i];
        }
    };

    protected TopPost(Parcel in) {
        p_type = in.readInt();
        is_top = in.readInt();
        gid = in.readInt();
        pid = in.readInt();
        title = in.readString();
        good = in.readInt();
        // Builds a new ArrayList from the data written by writeStringList, so the receiver never
        // shares the sender's list instance.
        luck_floor = in.createStringArrayList();
        groupColor = in.readInt();
    }

    public TopPost() {
    }
}
