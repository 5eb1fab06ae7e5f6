/*
 * A page of group fundraising posts with its paging counters (last_time, total, rest_count,
 * response_count, is_create), parceled as six primitives followed by the typed list of posts. The
 * constructor reads the values back in exactly the order that writeToParcel writes them. Because
 * the fields have no @JSONField annotations, fastjson matches them to JSON keys by their own
 * names.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class RaiseFundList extends Resp implements Parcelable{
    public int gid;
    public long last_time;
    public int total;
    public int rest_count;
    public int response_count;
    public int is_create;
    public List<RaiseFundGroupPostInfo> raises;

    public RaiseFundList(){

    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gid);
        dest.writeLong(this.last_time);
        dest.writeInt(this.total);
        dest.writeInt(this.rest_count);
        dest.writeInt(this.response_count);
        dest.writeInt(this.is_create);
        // writeTypedList writes the element count and then each post without its class name. A
        // null list is written as -1.
        dest.writeTypedList(raises);
    }

    protected RaiseFundList(Parcel in) {
        this.gid = in.readInt();
        this.last_time = in.readLong();
        this.total = in.readInt();
        this.rest_count = in.readInt();
        this.response_count = in.readInt();
        this.is_create = in.readInt();
        // createTypedArrayList returns null when the stored count is -1 and otherwise builds a new
        // ArrayList with RaiseFundGroupPostInfo.CREATOR. This only works because every element was
        // written as a RaiseFundGroupPostInfo.
        this.raises=in.createTypedArrayList(RaiseFundGroupPostInfo.CREATOR);
    }

    public static final Creator<RaiseFundList> CREATOR = new Creator<RaiseFundList>() {
        @Override
        public RaiseFundList createFromParcel(Parcel source) {
            return new RaiseFundList(source);
        }

        @Override
        public RaiseFundList[] newArray(int size) {
            return new RaiseFundList[size];
        }
    };
}
