/*
 * A page of bill records plus the counters the server sends for paging (total, last_time,
 * rest_count, response_count). It is parsed from JSON and parcelled with the records written as a
 * generic list.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.ArrayList;
import java.util.List;

public class BillList extends Resp implements Parcelable {
    /**
     * total : 0
     * last_time : 0
     * rest_count : 0
     * response_count : 0
     * records : [{"record_id":0,"uid":0,"rid":0,"money":0,"title":"","desc":"","create_time_s":"","order":0,"pics":["pic1","pic2"]}]
     */

    public int total;
    /**
     * Paging cursor as a long.
     */
    public long last_time;
    public int rest_count;
    public int response_count;
    public List<BillInfo> records;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeLong(this.last_time);
        dest.writeInt(this.rest_count);
        dest.writeInt(this.response_count);
        // writeList stores each element with its class name, so reading back needs a class loader
        // that can find BillInfo.
        dest.writeList(this.records);
    }

    public BillList() {
    }

    protected BillList(Parcel in) {
        this.total = in.readInt();
        this.last_time = in.readLong();
        this.rest_count = in.readInt();
        this.response_count = in.readInt();
        // The list is created before readList fills it, so records comes back as an empty list
        // even if it was null when written.
        this.records = new ArrayList<BillInfo>();
        in.readList(this.records, BillInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<BillList> CREATOR = new Parcelable.Creator<BillList>() {
        @Override
        public BillList createFromParcel(Parcel source) {
            return new BillList(source);
        }

        @Override
        public BillList[] newArray(int size) {
            return new BillList[size];
        }
    };
}
