/*
 * Holds an end time, a status code and a status icon from a Resp-based reply. These are the same
 * three values that GoodsSellStopEvent carries alongside a goods id.
 */
package com.garvolio.oops.goods.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class GoodsSellStopResponse extends Resp implements Parcelable {

    @JSONField(name = "end_time")
    public long endTime;
    public int status; // 当前的状态
    @JSONField(name = "status_img")
    public String statusImage; // 按钮的文字左前面的icon

    public GoodsSellStopResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as long, int and string and read back in that order. Changing a field's type or
        // position on one side only garbles every field after it.
        dest.writeLong(this.endTime);
        dest.writeInt(this.status);
        dest.writeString(this.statusImage);
    }

    protected GoodsSellStopResponse(Parcel in) {
        this.endTime = in.readLong();
        this.status = in.readInt();
        this.statusImage = in.readString();
    }

    public static final Parcelable.Creator<GoodsSellStopResponse> CREATOR = new Parcelable.Creator<GoodsSellStopResponse>() {
        @Override
        public GoodsSellStopResponse createFromParcel(Parcel source) {
            return new GoodsSellStopResponse(source);
        }

        @Override
        public GoodsSellStopResponse[] newArray(int size) {
            return new GoodsSellStopResponse[size];
        }
    };
}
