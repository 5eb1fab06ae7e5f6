/*
 * Response for starting a fundraiser that carries a status code, the raise_most amount, organizer
 * account data and a RaiseFundPrompt, and moves between components as a Parcelable. The parcel
 * order is status, organizer, prompt, raiseMost, which differs from the declaration order.
 * writeToParcel and the Parcel constructor must keep this order in step. Fields inherited from
 * Resp are not parceled.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class RaiserInfoAcquire extends Resp implements Parcelable {
    public int status;
    @JSONField(name = "raise_most")
    public float raiseMost;
    public OrganizerAccountInfo organizer;
    public RaiseFundPrompt prompt;

    public RaiserInfoAcquire(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        // Each nested Parcelable is written with its class name, so null is allowed and the reader
        // needs the matching class loader.
        dest.writeParcelable(this.organizer,0);
        dest.writeParcelable(this.prompt,0);
        dest.writeFloat(this.raiseMost);
    }

    protected RaiserInfoAcquire(Parcel in) {
        this.status = in.readInt();
        this.organizer=in.readParcelable(OrganizerAccountInfo.class.getClassLoader());
        this.prompt=in.readParcelable(RaiseFundPrompt.class.getClassLoader());
        // raiseMost is read last because it was written last, after the two nested objects.
        this.raiseMost=in.readFloat();
    }

    public static final Creator<RaiserInfoAcquire> CREATOR = new Creator<RaiserInfoAcquire>() {
        @Override
        public RaiserInfoAcquire createFromParcel(Parcel source) {
            return new RaiserInfoAcquire(source);
        }

        @Override
        public RaiserInfoAcquire[] newArray(int size) {
            return new RaiserInfoAcquire[size];
        }
    };
}
