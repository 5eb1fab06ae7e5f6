/*
 * Carries the shop list reply: fastjson fills the ticker and module lists from the JSON keys
 * ticker and module, and the Parcelable methods copy both lists so the reply can be passed between
 * components.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class DecorateShopListResponse extends Resp implements Parcelable {

    @JSONField(name = "ticker")
    public List<DecorateShopTickerItem> tickers;

    @JSONField(name = "module")
    public List<DecorateShopModule> decorateShopModules;

    public DecorateShopListResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tickers go first and modules second, and the Parcel constructor relies on that order; a
        // null list reads back as null and an empty list as empty.
        dest.writeTypedList(tickers);
        dest.writeTypedList(decorateShopModules);
    }

    protected DecorateShopListResponse(Parcel in) {
        // Each element is rebuilt by its own CREATOR, so each module also restores its nested shop
        // items.
        this.tickers = in.createTypedArrayList(DecorateShopTickerItem.CREATOR);
        this.decorateShopModules = in.createTypedArrayList(DecorateShopModule.CREATOR);
    }

    public static final Parcelable.Creator<DecorateShopListResponse> CREATOR = new Parcelable.Creator<DecorateShopListResponse>() {
        public DecorateShopListResponse createFromParcel(Parcel source) {
            return new DecorateShopListResponse(source);
        }

        public DecorateShopListResponse[] newArray(int size) {
            return new DecorateShopListResponse[size];
        }
    };
}
