/*
 * Holds a poster the user created. It adds a draft flag and a nested list of the same type, and
 * appends both to the ExhibitPoster Parcel layout.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 个人创建的海报
 */

public class PersonalPoster extends ExhibitPoster {
    /**
     * Skipped by fastjson in both directions, so it is set only in code or restored from a Parcel.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isDraft;//是否属于草稿箱

    public List<PersonalPoster> list;//内部列表

    @Override
    public String toString() {
        return "PersonalTemplate{" +
                "id=" + id +
                ", title=" + title +
                ", thumb='" + thumb + '\'' +
                ", views=" + views +
                ", createTime='" + createTime + '\'' +
                '}';
    }

    public PersonalPoster() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stored as byte 1 or 0 and read back as true for any non-zero value.
        dest.writeByte(this.isDraft ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.list);
    }

    protected PersonalPoster(Parcel in) {
        super(in);
        this.isDraft = in.readByte() != 0;
        // Nested entries are rebuilt with this class's own CREATOR, so each one goes through this
        // constructor recursively, including its own list.
        this.list = in.createTypedArrayList(CREATOR);
    }

    public static final Parcelable.Creator<PersonalPoster> CREATOR = new Parcelable.Creator<PersonalPoster>() {
        public PersonalPoster createFromParcel(Parcel source) {
            return new PersonalPoster(source);
        }

        public PersonalPoster[] newArray(int size) {
            return new PersonalPoster[size];
        }
    };
}
