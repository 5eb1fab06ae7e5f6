/*
 * Holds a single integer picture id and passes it through a Parcel; there is no JSON mapping.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultDecorateShopTicker implements Parcelable {

    public int defaultPicId;

    /**
     * The id is stored as given with no range check, so zero or a negative value is kept as it is.
     */
    public DefaultDecorateShopTicker(int defaultPicId) {
        this.defaultPicId = defaultPicId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This one int is the whole parcel layout, and the Parcel constructor reads it back.
        dest.writeInt(this.defaultPicId);
    }

    protected DefaultDecorateShopTicker(Parcel in) {
        this.defaultPicId = in.readInt();
    }

    public static final Parcelable.Creator<DefaultDecorateShopTicker> CREATOR = new Parcelable.Creator<DefaultDecorateShopTicker>() {
        public DefaultDecorateShopTicker createFromParcel(Parcel source) {
            return new DefaultDecorateShopTicker(source);
        }

        public DefaultDecorateShopTicker[] newArray(int size) {
            return new DefaultDecorateShopTicker[size];
        }
    };
}
