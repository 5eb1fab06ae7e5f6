/*
 * Wraps the list of GoodsManagerItem entries that fastjson reads from the list key of a Resp-based
 * reply, and parcels it as a typed list.
 */
package com.garvolio.oops.goods.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class GoodsManagerList extends Resp implements Parcelable {
    @JSONField(name = "list")
    public List<GoodsManagerItem> goodsManagerItems;


    public GoodsManagerList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList calls each item's writeToParcel, and createTypedArrayList rebuilds each
        // item through GoodsManagerItem.CREATOR. A null list comes back as null rather than empty.
        dest.writeTypedList(this.goodsManagerItems);
    }

    protected GoodsManagerList(Parcel in) {
        this.goodsManagerItems = in.createTypedArrayList(GoodsManagerItem.CREATOR);
    }

    public static final Parcelable.Creator<GoodsManagerList> CREATOR = new Parcelable.Creator<GoodsManagerList>() {
        @Override
        public GoodsManagerList createFromParcel(Parcel source) {
            return new GoodsManagerList(source);
        }

        @Override
        public GoodsManagerList[] newArray(int size) {
            return new GoodsManagerList[size];
        }
    };
}
