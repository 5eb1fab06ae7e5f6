/*
 * Describes one theme entry in a theme list reply. Fastjson fills the fields from the url,
 * list_img, is_vip, size and vip_img keys, and isVipUseOnly interprets the VIP code. The
 * Parcelable methods copy the fields from id through tagImageUrl in a fixed order.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ThemeItem implements Parcelable{

    public int id;

    public int type;

    public String name;

    //下载地址
    @JSONField(name = "url")
    public String fileUrl;

    //封面url
    @JSONField(name = "list_img")
    public String coverImageUrl;

    //是否是vip
    @JSONField(name = "is_vip")
    public int isVip;

    /**
     * Only an isVip of exactly 1 gives true; a reply with is_vip set to 0 gives false.
     */
    public boolean isVipUseOnly(){
        return isVip == 1;
    }

    //文件大小
    @JSONField(name = "size")
    public String fileSize;

    @JSONField(name = "vip_img")
    public String tagImageUrl;

    private int bsize;

    public ThemeItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes interleave as id, type, three strings, isVip and then two strings; the Parcel
        // constructor must read them in exactly this sequence, or later fields receive shifted
        // values.
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.fileUrl);
        dest.writeString(this.coverImageUrl);
        dest.writeInt(this.isVip);
        dest.writeString(this.fileSize);
        dest.writeString(this.tagImageUrl);
    }

    /**
     * Restores the fields in the order that writeToParcel wrote them.
     */
    protected ThemeItem(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.fileUrl = in.readString();
        this.coverImageUrl = in.readString();
        this.isVip = in.readInt();
        this.fileSize = in.readString();
        this.tagImageUrl = in.readString();
    }

    public static final Parcelable.Creator<ThemeItem> CREATOR = new Parcelable.Creator<ThemeItem>() {
        @Override
        public ThemeItem createFromParcel(Parcel source) {
            return new ThemeItem(source);
        }

        @Override
        public ThemeItem[] newArray(int size) {
            return new ThemeItem[size];
        }
    };
}
