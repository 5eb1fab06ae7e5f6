/*
 * A Resp subclass for a recommended star, holding a name, a picture and a star id. fastjson maps
 * the star id from the star_id key. The class is also Parcelable, so it can pass between
 * components.
 */
package com.garvolio.oops.dynamic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class RecommendStar extends Resp implements Parcelable {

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
        // Written as name, picture, starId, the same order the Parcel constructor reads. Fields
        // inherited from Resp are not written, so they come back at their defaults.
        dest.writeString(this.name);
        dest.writeString(this.picture);
        dest.writeInt(this.starId);
    }

    public RecommendStar() {
    }

    protected RecommendStar(Parcel in) {
        this.name = in.readString();
        this.picture = in.readString();
        this.starId = in.readInt();
    }

    /**
     * The framework uses this creator to rebuild instances and to allocate arrays of them.
     */
    public static final Parcelable.Creator<RecommendStar> CREATOR = new Parcelable
            .Creator<RecommendStar>() {
        public RecommendStar createFromParcel(Parcel source) {
            return new RecommendStar(source);
        }

        public RecommendStar[] newArray(int size) {
            return new RecommendStar[size];
        }
    };
}
