/*
 * Wraps one ThemeDetail that fastjson takes from the JSON key data, and passes it through a
 * Parcel.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class ThemeDetailResponse extends Resp implements Parcelable {


    @JSONField(name = "data")
    public ThemeDetail themeDetail;

    public ThemeDetailResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the fields, so a null detail is written as
        // a null marker and reads back as null.
        dest.writeParcelable(this.themeDetail, flags);
    }

    protected ThemeDetailResponse(Parcel in) {
        // The ThemeDetail class loader lets the Parcel find the class named in the stream.
        this.themeDetail = in.readParcelable(ThemeDetail.class.getClassLoader());
    }

    public static final Parcelable.Creator<ThemeDetailResponse> CREATOR = new Parcelable.Creator<ThemeDetailResponse>() {
        public ThemeDetailResponse createFromParcel(Parcel source) {
            return new ThemeDetailResponse(source);
        }

        public ThemeDetailResponse[] newArray(int size) {
            return new ThemeDetailResponse[size];
        }
    };
}
