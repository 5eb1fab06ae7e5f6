/*
 * Response that bundles organizer account data, a RaiseFundCreate in raise and the raise_most
 * amount, and passes them through a Parcel. Only these three fields are parceled, written in the
 * order organizer, raise, raiseMost, and the Parcel constructor reads them back in that order.
 * Fields inherited from Resp are not written to the parcel.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class RaiseFundInfoUpdate extends Resp implements Parcelable {

    @JSONField(name = "raise_most")
    public float raiseMost;
    public OrganizerAccountInfo organizer;
    public RaiseFundCreate raise;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the concrete class name before the object, and a null organizer
        // or raise is written as null and read back as null.
        dest.writeParcelable(organizer, 0);
        dest.writeParcelable(raise, 0);
        dest.writeFloat(raiseMost);
    }

    public RaiseFundInfoUpdate(){}

    protected RaiseFundInfoUpdate(Parcel in) {
        // The class loader is needed to resolve the class name that writeParcelable recorded.
        // raise is resolved with RaiseFundCreate's loader, which also serves a subclass packed in
        // the same app.
        this.organizer = in.readParcelable(OrganizerAccountInfo.class.getClassLoader());
        this.raise = in.readParcelable(RaiseFundCreate.class.getClassLoader());
        this.raiseMost = in.readFloat();
    }

    public static final Parcelable.Creator<RaiseFundInfoUpdate> CREATOR = new Parcelable.Creator<RaiseFundInfoUpdate>() {
        @Override
        public RaiseFundInfoUpdate createFromParcel(Parcel source) {
            return new RaiseFundInfoUpdate(source);
        }

        @Override
        public RaiseFundInfoUpdate[] newArray(int size) {
            return new RaiseFundInfoUpdate[size];
        }
    };
}
