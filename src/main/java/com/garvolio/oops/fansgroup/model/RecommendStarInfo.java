/*
 * Holds a recommended star's name, picture and star id, filled from JSON with star_id mapped to
 * starId. All three fields move through an Android Parcel.
 */
package com.garvolio.oops.fansgroup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class RecommendStarInfo extends Resp implements Parcelable {
    public String name;
    public String picture;
    @JSONField(name = "star_id")
    public int starId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings are written first, then the id; the Parcel constructor reads them back in
        // this same order, and null strings come back as null.
        dest.writeString(this.name);
        dest.writeString(this.picture);
        dest.writeInt(this.starId);
    }

    public RecommendStarInfo() {
    }

    protected RecommendStarInfo(Parcel in) {
        this.name = in.readString();
        this.picture = in.readString();
        this.starId = in.readInt();
    }

    public static final Creator<RecommendStarInfo> CREATOR = new Creator<RecommendStarInfo>() {
        @Override
        public RecommendStarInfo createFromParcel(Parcel source) {
            return new RecommendStarInfo(source);
        }

        @Override
        public RecommendStarInfo[] newArray(int size) {
            return new RecommendStarInfo[size];
        }
    };
}
