/*
 * Holds one headline group as returned in HeadlineListModel.groups and shown as a row by
 * HeadlineDetailFragment. The field names equal the JSON keys, so no @JSONField mapping is needed.
 * member_count and active_count are kept as strings.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HeadlineGroup implements Parcelable {
    public int gid;
    public String group_name;
    public String group_logo;
    public String member_count;
    public String active_count;
    public int group_level;
    public int user_level;

    public int check;
    public int is_join;

    public static final Parcelable.Creator<HeadlineGroup> CREATOR = new Parcelable.Creator<HeadlineGroup>() {
        public HeadlineGroup createFromParcel(Parcel source) {
            return new HeadlineGroup(source);
        }

        public HeadlineGroup[] newArray(int size) {
            return new HeadlineGroup[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes an int, then four strings, then four ints. The Parcel constructor reads in the same
     * sequence, so any change must be made in both places.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gid);
        dest.writeString(group_name);
        dest.writeString(group_logo);
        dest.writeString(member_count);
        dest.writeString(active_count);
        dest.writeInt(group_level);
        dest.writeInt(user_level);
        dest.writeInt(check);
        dest.writeInt(is_join);
    }

    public HeadlineGroup() {
    }

    protected HeadlineGroup(Parcel in) {
        gid = in.readInt();
        group_name = in.readString();
        group_logo = in.readString();
        member_count = in.readString();
        active_count = in.readString();
        group_level = in.readInt();
        user_level = in.readInt();
        check = in.readInt();
        is_join = in.readInt();
    }
}
