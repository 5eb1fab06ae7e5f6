/*
 * Carries a total and a typed list of Itinerary entries through a Parcel. The constructor reads
 * total and then the list, mirroring writeToParcel. The list must be restored with
 * Itinerary.CREATOR because writeTypedList stores no class names, only the length and each item's
 * fields.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * GroupItineraryList
 * <p>
 * 巡演行程列表
 *
 */

public class GroupItineraryList extends Resp implements Parcelable {
    public int total;
    public List<Itinerary> list;

    public GroupItineraryList() {
        super();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeTypedList(list);
    }

    protected GroupItineraryList(Parcel in) {
        this.total = in.readInt();
        this.list = in.createTypedArrayList(Itinerary.CREATOR);
    }

    public static final Creator<GroupItineraryList> CREATOR = new Creator<GroupItineraryList>() {
        public GroupItineraryList createFromParcel(Parcel source) {
            return new GroupItineraryList(source);
        }

        public GroupItineraryList[] newArray(int size) {
            return new GroupItineraryList[size];
        }
    };
}
