/*
 * Extends the fund-raiser record with its contributor page, read from the raise_users key.
 * Parcelling chains to the parent first in both directions, so the contributor list always follows
 * the parent's fields in the stream.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class RaiseFundGroupPostInfo extends RaiseFundInfo {
    /**
     * raise_users : {}
     */

    @JSONField(name = "raise_users")
    public ContributorList raiseUsers;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must be written before raiseUsers, because the constructor reads
        // them first through super(in).
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.raiseUsers, 0);
    }

    public RaiseFundGroupPostInfo() {
    }

    protected RaiseFundGroupPostInfo(Parcel in) {
        // super(in) consumes exactly what super.writeToParcel wrote, leaving the stream at
        // raiseUsers.
        super(in);
        this.raiseUsers = in.readParcelable(ContributorList.class.getClassLoader());
    }

    public static final Parcelable.Creator<RaiseFundGroupPostInfo> CREATOR = new Parcelable.Creator<RaiseFundGroupPostInfo>() {
        @Override
        public RaiseFundGroupPostInfo createFromParcel(Parcel source) {
            return new RaiseFundGroupPostInfo(source);
        }

        @Override
        public RaiseFundGroupPostInfo[] newArray(int size) {
            return new RaiseFundGroupPostInfo[size];
        }
    };
}
