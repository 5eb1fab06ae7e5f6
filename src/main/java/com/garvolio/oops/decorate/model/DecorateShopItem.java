/*
 * Holds one decoration shop entry that fastjson reads from JSON and that Android components pass
 * to each other as a Parcelable. Fastjson fills the public fields through the JSONField key names.
 * The type and VIP helpers classify the entry from two integer codes. writeToParcel and the Parcel
 * constructor move all nine fields in one fixed order.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class DecorateShopItem implements Parcelable {

    /**
     * Rebuilds entries through the Parcel constructor; DecorateShopModule passes this creator to
     * createTypedArrayList to restore its item lists.
     */
    public static final Parcelable.Creator<DecorateShopItem> CREATOR = new Parcelable.Creator<DecorateShopItem>() {
        public DecorateShopItem createFromParcel(Parcel in) {
            return new DecorateShopItem(in);
        }

        public DecorateShopItem[] newArray(int size) {
            return new DecorateShopItem[size];
        }
    };
    public int id;
    public int type;
    public String name;
    public String url;
    @JSONField(name = "list_img")
    public String coverImagePath;
    public String size;
    @JSONField(name = "bsize")
    public long sizeInByte;
    @JSONField(name = "is_vip")
    public int isVip;
    @JSONField(name = "vip_img")
    public String tagImagePath;

    /**
     * Only the exact value 1 counts as VIP-only, so a code of 0, 2 or any other number returns
     * false.
     */
    public boolean isVipUseOnly(){
        return isVip == 1;
    }

    /**
     * Type 2 marks headwear and type 1 marks a theme, so any other type makes both checks false.
     */
    public boolean isHeadwearItem(){
        return type == 2;
    }

    public boolean isThemeItem(){
        return type == 1;
    }

    public DecorateShopItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in the same order, so adding, removing or
        // reordering a write here without the matching read shifts every later field.
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.coverImagePath);
        dest.writeString(this.size);
        dest.writeLong(this.sizeInByte);
        dest.writeInt(this.isVip);
        dest.writeString(this.tagImagePath);
    }

    protected DecorateShopItem(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.url = in.readString();
        this.coverImagePath = in.readString();
        this.size = in.readString();
        this.sizeInByte = in.readLong();
        this.isVip = in.readInt();
        this.tagImagePath = in.readString();
    }
}
