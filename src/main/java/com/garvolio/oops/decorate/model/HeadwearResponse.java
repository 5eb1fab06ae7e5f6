/*
 * Carries a single headwear string, which fastjson maps from the JSON key headdress, and copies it
 * through a Parcel as its only field.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class HeadwearResponse extends Resp implements Parcelable{

    @JSONField(name = "headdress")
    public String headwear;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and the constructor below then reads back null, so an absent
        // headdress key survives the round trip.
        dest.writeString(this.headwear);
    }

    public HeadwearResponse() {
    }

    protected HeadwearResponse(Parcel in) {
        this.headwear = in.readString();
    }

    public static final Parcelable.Creator<HeadwearResponse> CREATOR = new Parcelable.Creator<HeadwearResponse>() {
        @Override
        public HeadwearResponse createFromParcel(Parcel source) {
            return new HeadwearResponse(source);
        }

        @Override
        public HeadwearResponse[] newArray(int size) {
            return new HeadwearResponse[size];
        }
    };
}
