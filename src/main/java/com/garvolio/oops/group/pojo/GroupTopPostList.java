/*
 * Response holding a group's top posts with counts. It is parceled by writing response_count, gid,
 * total and then the TopPost list, and read back in that same order.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class GroupTopPostList extends Resp implements Parcelable {

    public int response_count;
    public int gid;
    public int total;
    public List<TopPost> children;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.response_count);
        dest.writeInt(this.gid);
        dest.writeInt(this.total);
        // No class names are stored, so createTypedArrayList rebuilds each element with
        // TopPost.CREATOR, and a null list reads back as null.
        dest.writeTypedList(this.children);
    }

    public GroupTopPostList() {
    }

    protected GroupTopPostList(Parcel in) {
        this.response_count = in.readInt();
        this.gid = in.readInt();
        this.total = in.readInt();
        this.children = in.createTypedArrayList(TopPost.CREATOR);
    }

    public static final Parcelable.Creator<GroupTopPostList> CREATOR = new Parcelable.Creator<GroupTopPostList>() {
        @Override
        public GroupTopPostList createFromParcel(Parcel source) {
            return new GroupTopPostList(source);
        }

        @Override
        public GroupTopPostList[] newArray(int size) {
            return new GroupTopPostList[size];
        }
    };
}
