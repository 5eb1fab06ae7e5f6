/*
 * Describes one headwear entry from a headwear list reply. Fastjson fills the fields from the url,
 * list_img, is_vip, size and vip_img keys, and isVipUseOnly reads the VIP code. The Parcelable
 * methods copy all nine fields, including the private bsize.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class HeadwearItem implements Parcelable{

    public int id;

    public int type;

    public String name;

    //下载地址
    @JSONField(name = "url")
    public String headwearPath;

    //封面url
    @JSONField(name = "list_img")
    public String coverImageUrl;

    //是否是vip
    @JSONField(name = "is_vip")
    public int isVip;

    /**
     * Returns true only when isVip is exactly 1; for example, a reply with is_vip set to 0 or 2
     * gives false.
     */
    public boolean isVipUseOnly(){
        return isVip == 1;
    }

    //文件大小
    @JSONField(name = "size")
    public String fileSize;

    @JSONField(name = "vip_img")
    public String tagImageUrl;

    /**
     * This field is private and has no getter, so within this class only the Parcelable code reads
     * and writes it.
     */
    private int bsize;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.headwearPath);
        dest.writeString(this.coverImageUrl);
        dest.writeInt(this.isVip);
        dest.writeString(this.fileSize);
        dest.writeString(this.tagImageUrl);
        // bsize is written last, after the strings, and the Parcel constructor also reads it last,
        // so any new field must go into both methods at the same position.
        dest.writeInt(this.bsize);
    }

    public HeadwearItem() {
    }

    protected HeadwearItem(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.headwearPath = in.readString();
        this.coverImageUrl = in.readString();
        this.isVip = in.readInt();
        this.fileSize = in.readString();
        this.tagImageUrl = in.readString();
        this.bsize = in.readInt();
    }

    public static final Parcelable.Creator<HeadwearItem> CREATOR = new Parcelable.Creator<HeadwearItem>() {
        @Override
        public HeadwearItem createFromParcel(Parcel source) {
            return new HeadwearItem(source);
        }

        @Override
        public HeadwearItem[] newArray(int size) {
            return new HeadwearItem[size];
        }
    };
}
