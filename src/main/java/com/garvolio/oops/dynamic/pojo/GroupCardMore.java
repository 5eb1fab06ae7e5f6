/*
 * A Parcelable holder for a list of FunctionCardNodePageInOne items and an int more-flag. Both
 * writing and reading handle the list first and the flag second, and both must change together.
 */
package com.garvolio.oops.dynamic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 显示更多群组
 */
public class GroupCardMore implements Parcelable {
    /**
     * 动态详情的数组
     */
    public List<FunctionCardNodePageInOne> content;
    /**
     * Stored as an int, not a boolean. The code here only copies it through the Parcel and never
     * tests its value.
     */
    public int is_has_more;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.content);
        dest.writeInt(this.is_has_more);
    }

    public GroupCardMore() {
    }

    protected GroupCardMore(Parcel in) {
        this.content = in.createTypedArrayList(FunctionCardNodePageInOne.CREATOR);
        this.is_has_more = in.readInt();
    }

    /**
     * The framework uses this creator to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<GroupCardMore> CREATOR = new Parcelable
            .Creator<GroupCardMore>() {
        public GroupCardMore createFromParcel(Parcel source) {
            return new GroupCardMore(source);
        }

        public GroupCardMore[] newArray(int size) {
            return new GroupCardMore[size];
        }
    };
}
