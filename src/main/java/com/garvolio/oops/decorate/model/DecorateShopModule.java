/*
 * Groups a named section of the shop with its entries; fastjson reads the entries from the JSON
 * key items, and the Parcelable code writes the name followed by the typed item list.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DecorateShopModule implements Parcelable {

    public String name;

    @JSONField(name = "items")
    public List<DecorateShopItem> decorateShopItems;

    public DecorateShopModule() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Each DecorateShopItem writes its own fields here, and the constructor below restores
        // them with DecorateShopItem.CREATOR after it reads the name.
        dest.writeTypedList(decorateShopItems);
    }

    protected DecorateShopModule(Parcel in) {
        this.name = in.readString();
        this.decorateShopItems = in.createTypedArrayList(DecorateShopItem.CREATOR);
    }

    public static final Parcelable.Creator<DecorateShopModule> CREATOR = new Parcelable.Creator<DecorateShopModule>() {
        public DecorateShopModule createFromParcel(Parcel source) {
            return new DecorateShopModule(source);
        }

        public DecorateShopModule[] newArray(int size) {
            return new DecorateShopModule[size];
        }
    };
}
