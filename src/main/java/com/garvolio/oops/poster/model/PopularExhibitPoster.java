/*
 * Holds a featured poster, adding the group id, group name, author avatar URL and author name to
 * the ExhibitPoster fields. It appends them to that class's Parcel layout.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 精选海报实体类
 */
public class PopularExhibitPoster extends ExhibitPoster implements Parcelable {

    public int gid;

    /**
     * Maps the JSON key group_name onto groupName.
     */
    @JSONField(name = "group_name")
    public String groupName;//圈子名称

    /**
     * Maps the JSON key user_img onto userAvatar.
     */
    @JSONField(name = "user_img")
    public String userAvatar;

    public String author;

    public PopularExhibitPoster() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, matching the Parcel constructor, which reads them through
        // super(in).
        super.writeToParcel(dest, flags);
        dest.writeInt(this.gid);
        dest.writeString(this.groupName);
        dest.writeString(this.userAvatar);
        dest.writeString(this.author);
    }

    protected PopularExhibitPoster(Parcel in) {
        super(in);
        this.gid = in.readInt();
        this.groupName = in.readString();
        this.userAvatar = in.readString();
        this.author = in.readString();
    }

    public static final Parcelable.Creator<PopularExhibitPoster> CREATOR = new Parcelable.Creator<PopularExhibitPoster>() {
        public PopularExhibitPoster createFromParcel(Parcel source) {
            return new PopularExhibitPoster(source);
        }

        public PopularExhibitPoster[] newArray(int size) {
            return new PopularExhibitPoster[size];
        }
    };
}
