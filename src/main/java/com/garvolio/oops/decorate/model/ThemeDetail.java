/*
 * Holds the full description of one theme, including a list of detail image paths read from the
 * JSON key detail_img. ThemeDetailResponse wraps it, and the Parcelable methods copy its eight
 * fields in a fixed order.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ThemeDetail implements Parcelable {

    public int id;

    public int type;

    public String name;

    //下载地址
    public String url;

    //详情图片url
    @JSONField(name = "detail_img")
    public List<String> detailImagePaths;

    //文件大小
    public String size;

    @JSONField(name = "vip_img")
    public String tagImage;

    /**
     * 是否是vip
     */
    @JSONField(name = "is_vip")
    public int isVip;

    /**
     * Returns true only for the code 1, so is_vip set to 0 or any other number means the theme is
     * not VIP-only.
     */
    public boolean isVipUseOnly(){
        return isVip == 1;
    }

    public ThemeDetail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.url);
        // The string list is written in place, and createStringArrayList below restores it as a
        // new list; a null list comes back as null.
        dest.writeStringList(this.detailImagePaths);
        dest.writeString(this.size);
        dest.writeString(this.tagImage);
        // isVip comes after the two strings in this class, and the constructor reads it at the
        // same position.
        dest.writeInt(this.isVip);
    }

    protected ThemeDetail(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.url = in.readString();
        this.detailImagePaths = in.createStringArrayList();
        this.size = in.readString();
        this.tagImage = in.readString();
        this.isVip = in.readInt();
    }

    public static final Parcelable.Creator<ThemeDetail> CREATOR = new Parcelable.Creator<ThemeDetail>() {
        @Override
        public ThemeDetail createFromParcel(Parcel source) {
            return new ThemeDetail(source);
        }

        @Override
        public ThemeDetail[] newArray(int size) {
            return new ThemeDetail[size];
        }
    };
}
