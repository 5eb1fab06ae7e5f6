/*
 * A star's live status code and start time, parsed from JSON with live_time mapped to liveTime,
 * and passed between Android components as a Parcelable. The two helpers turn the status code into
 * a has-content flag and a drawable id. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.garvolio.oops.livehall.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.R;

public class StarLive implements Parcelable {
    public int   live;        //-1-有效数据但未开播；0-无效数据；1-直播中；2-预约直播中
    @JSONField(name = "live_time")
    public int   liveTime;  //开播时间

    /**
     * True for codes 1 and 2 only; -1, 0 and any other value give false.
     */
    public boolean haveLiveContent() {
        return (live == 1 || live == 2);
    }

    /**
     * Code 0 gives -1 instead of a drawable id, code 1 gives the live tag, and every other code,
     * including -1 and 2, gives the preview tag.
     */
    public int getLiveStatusIconResId() {
        return live == 0 ? -1 : (live == 1 ? R.drawable.group_live_tag : R.drawable.group_preview_tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes live then liveTime; the Parcel constructor reads them back in this same order, so
     * reordering one side alone would swap the two values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.live);
        dest.writeInt(this.liveTime);
    }

    public StarLive() {
    }

    protected StarLive(Parcel in) {
        this.live = in.readInt();
        this.liveTime = in.readInt();
    }

    /**
     * Required by Parcelable so the platform can rebuild StarLive objects and arrays from a
     * Parcel.
     */
    public static final Creator<StarLive> CREATOR = new Creator<StarLive>() {
        @Override
        public StarLive createFromParcel(Parcel source) {
            return new StarLive(source);
        }

        @Override
        public StarLive[] newArray(int size) {
            return new StarLive[size];
        }
    };
}
