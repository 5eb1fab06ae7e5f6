/*
 * Holds the fields shared by listed posters: id, title, thumbnail, view and share counts, creation
 * time, description and URL. It also defines the Parcel layout that PersonalPoster and
 * PopularExhibitPoster extend.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 展示海报公共信息
 */
public class ExhibitPoster implements Parcelable {
    /*模板ID*/
    public int id;

    /*海报名称*/
    public String title;

    /*缩略图URL*/
    public String thumb;

    /*浏览次数*/
    public int views;

    /**
     * Written and read last, after url, so the order in the Parcel differs from the order of
     * declaration. The write and read sides must stay in step.
     */
    public int shares;

    /*创建时间*/
    public String createTime;

    /*海报描述信息*/
    public String description;

    /*模板的URL*/
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.thumb);
        dest.writeInt(this.views);
        dest.writeString(this.createTime);
        dest.writeString(this.description);
        dest.writeString(this.url);
        dest.writeInt(this.shares);
    }

    public ExhibitPoster() {
    }

    /**
     * Protected so that subclasses can read these fields before their own. This class declares no
     * CREATOR of its own.
     */
    protected ExhibitPoster(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.thumb = in.readString();
        this.views = in.readInt();
        this.createTime = in.readString();
        this.description = in.readString();
        this.url = in.readString();
        this.shares = in.readInt();
    }
}
