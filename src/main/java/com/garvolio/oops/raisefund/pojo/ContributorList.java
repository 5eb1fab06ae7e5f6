/*
 * A page of contributors for one fund-raiser (rid), with the same paging counters as the other
 * list responses. The contributors are parsed from the raise_user_list key and parcelled as a
 * typed list of ContributorInfo.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class ContributorList extends Resp implements Parcelable {

    public int total;
    public long last_time;
    public int rest_count;
    public int response_count;
    public int rid;
    /**
     * The JSON key raise_user_list fills this list.
     */
    @JSONField(name = "raise_user_list")
    public List<ContributorInfo> contributorInfos;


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
        dest.writeInt(this.rid);
        // writeTypedList stores no class names; createTypedArrayList below rebuilds the elements
        // with ContributorInfo.CREATOR.
        dest.writeTypedList(this.contributorInfos);
    }

    public ContributorList() {
    }

    /**
     * The read order matches writeToParcel, with the typed list read last.
     */
    protected ContributorList(Parcel in) {
        this.total = in.readInt();
        this.last_time = in.readLong();
        this.rest_count = in.readInt();
        this.response_count = in.readInt();
        this.rid = in.readInt();
        this.contributorInfos = in.createTypedArrayList(ContributorInfo.CREATOR);
    }

    public static final Parcelable.Creator<ContributorList> CREATOR = new Parcelable.Creator<ContributorList>() {
        @Override
        public ContributorList createFromParcel(Parcel source) {
            return new ContributorList(source);
        }

        @Override
        public ContributorList[] newArray(int size) {
            return new ContributorList[size];
        }
    };
}
