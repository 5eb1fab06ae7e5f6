/*
 * Carries the id and url from a Resp-based reply for a created goods item, and can pass between
 * Android components as a Parcel.
 */
package com.garvolio.oops.goods.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

public class CreateGoodsResponse extends Resp implements Parcelable {
    public int id;
    public String url;

    public CreateGoodsResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is id then url, and the Parcel constructor reads them in that same order,
        // so the two methods must change together.
        dest.writeInt(this.id);
        dest.writeString(this.url);
    }

    protected CreateGoodsResponse(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
    }

    public static final Creator<CreateGoodsResponse> CREATOR = new Creator<CreateGoodsResponse>() {
        @Override
        public CreateGoodsResponse createFromParcel(Parcel source) {
            return new CreateGoodsResponse(source);
        }

        @Override
        public CreateGoodsResponse[] newArray(int size) {
            return new CreateGoodsResponse[size];
        }
    };
}
