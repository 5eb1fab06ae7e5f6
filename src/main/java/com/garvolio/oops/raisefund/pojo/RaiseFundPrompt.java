/*
 * Carries a single tip string as a Parcelable, so it can travel in an Intent or Bundle.
 * writeToParcel and the Parcel constructor write and read only content, and CREATOR builds
 * instances from a Parcel.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发起应援前的提示 (fund/organizer/get "prompt"): the tip text shown before a fund is created.
 */
public class RaiseFundPrompt implements Parcelable {
    public String content;

    public RaiseFundPrompt() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // content may be null; writeString and readString carry a null through as null.
        dest.writeString(this.content);
    }

    protected RaiseFundPrompt(Parcel in) {
        this.content = in.readString();
    }

    public static final Parcelable.Creator<RaiseFundPrompt> CREATOR = new Parcelable.Creator<RaiseFundPrompt>() {
        public RaiseFundPrompt createFromParcel(Parcel source) {
            return new RaiseFundPrompt(source);
        }

        public RaiseFundPrompt[] newArray(int size) {
            return new RaiseFundPrompt[size];
        }
    };
}
