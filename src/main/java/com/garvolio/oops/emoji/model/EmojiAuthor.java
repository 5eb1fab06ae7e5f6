/*
 * A Parcelable record of an emoji pack's author: an int id and three strings, kept as public
 * fields. writeToParcel and the Parcel constructor use the same order: id, name, logo, desc.
 */
package com.garvolio.oops.emoji.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表情包发行方（作者）。
 */
public class EmojiAuthor implements Parcelable {

    /**
     * Written and read first, before the three strings.
     */
    public int id;

    // 名称
    public String name;

    // 头像URL
    public String logo;

    // 描述
    public String desc;

    public EmojiAuthor() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        dest.writeString(this.desc);
    }

    /**
     * Must mirror writeToParcel field for field; any difference would misread every later field.
     */
    protected EmojiAuthor(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.logo = in.readString();
        this.desc = in.readString();
    }

    /**
     * Android looks up this public static CREATOR to unparcel the class.
     */
    public static final Creator<EmojiAuthor> CREATOR = new Creator<EmojiAuthor>() {
        @Override
        public EmojiAuthor createFromParcel(Parcel source) {
            return new EmojiAuthor(source);
        }

        @Override
        public EmojiAuthor[] newArray(int size) {
            return new EmojiAuthor[size];
        }
    };
}
