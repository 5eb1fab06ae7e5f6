/*
 * Wraps a list of ticker items together with a forceUpdate flag and carries both through a Parcel.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DecorateShopTicker implements Parcelable {

    public List<DecorateShopTickerItem> fansTickers;

    /**
     * Stays false after the list constructor unless a caller sets it, because that constructor
     * assigns only the list.
     */
    public boolean forceUpdate;

    public DecorateShopTicker(
            List<DecorateShopTickerItem> tickers) {
        this.fansTickers = tickers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(fansTickers);
        // The flag is written as a single byte, 1 for true and 0 for false, and the reader treats
        // any nonzero byte as true.
        dest.writeByte(forceUpdate ? (byte) 1 : (byte) 0);
    }

    protected DecorateShopTicker(Parcel in) {
        this.fansTickers = in.createTypedArrayList(DecorateShopTickerItem.CREATOR);
        this.forceUpdate = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DecorateShopTicker> CREATOR = new Parcelable.Creator<DecorateShopTicker>() {
        public DecorateShopTicker createFromParcel(Parcel source) {
            return new DecorateShopTicker(source);
        }

        public DecorateShopTicker[] newArray(int size) {
            return new DecorateShopTicker[size];
        }
    };
}
