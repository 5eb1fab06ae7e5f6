/*
 * Describes one goods item's title, cover, postage, detail pictures, text and end time, with
 * fastjson mapping JSON keys such as title and pic onto these fields. It is nested inside
 * GoodsInfo and parceled through it, so the write and read order here is part of GoodsInfo's
 * Parcel layout.
 */
package com.garvolio.oops.goods.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 商品的详情
 */
public class GoodsDescriptionInfo implements Parcelable {
    @JSONField(name = "title")
    public String name;
    @JSONField(name = "pic")
    public String cover;
    public String postage;
    @JSONField(name = "pic_detail")
    public List<String> detailPics;
    @JSONField(name = "content")
    public String description;
    /**
     * The end time stays as the raw JSON string, and no date parsing happens in this class.
     */
    @JSONField(name = "end_time")
    public String deadline;


    public GoodsDescriptionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeString(this.postage);
        // A null detail picture list is written as a null marker, and createStringArrayList
        // restores it as null.
        dest.writeStringList(this.detailPics);
        dest.writeString(this.description);
        dest.writeString(this.deadline);
    }

    protected GoodsDescriptionInfo(Parcel in) {
        this.name = in.readString();
        this.cover = in.readString();
        this.postage = in.readString();
        this.detailPics = in.createStringArrayList();
        this.description = in.readString();
        this.deadline = in.readString();
    }

    public static final Parcelable.Creator<GoodsDescriptionInfo> CREATOR = new Parcelable.Creator<GoodsDescriptionInfo>() {
        @Override
        public GoodsDescriptionInfo createFromParcel(Parcel source) {
            return new GoodsDescriptionInfo(source);
        }

        @Override
        public GoodsDescriptionInfo[] newArray(int size) {
            return new GoodsDescriptionInfo[size];
        }
    };
}
