/*
 * Response holding a list of post prefix strings that can be passed between components as a
 * Parcelable; nothing but that list is written or read.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class GroupPostPrefixList extends Resp implements Parcelable {
    public List<String> prefixs;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeStringList writes a count and then each string, and a null list is written as a
        // negative count.
        dest.writeStringList(this.prefixs);
    }

    public GroupPostPrefixList() {
    }

    protected GroupPostPrefixList(Parcel in) {
        // createStringArrayList returns null when a null list was written, so prefixs may be null
        // after restoring.
        this.prefixs = in.createStringArrayList();
    }

    public static final Creator<GroupPostPrefixList> CREATOR = new Creator<GroupPostPrefixList>() {
        @Override
        public GroupPostPrefixList createFromParcel(Parcel source) {
            return new GroupPostPrefixList(source);
        }

        @Override
        public GroupPostPrefixList[] newArray(int size) {
            return new GroupPostPrefixList[size];
        }
    };
}
