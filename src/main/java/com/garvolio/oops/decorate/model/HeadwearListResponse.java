/*
 * Carries a page of headwear entries together with a surplus count; fastjson fills the list from
 * the JSON key list, and the Parcelable code copies both values.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class HeadwearListResponse extends Resp implements Parcelable{

    public int surplus;

    @JSONField(name = "list")
    public List<HeadwearItem> headwearListItems;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The surplus count and the item list are written. A null list reads back as null, and an empty list reads
        // back as empty.
        dest.writeInt(surplus);
        dest.writeTypedList(headwearListItems);
    }

    public HeadwearListResponse() {
    }

    protected HeadwearListResponse(Parcel in) {
        // Reads surplus before the list to mirror writeToParcel; HeadwearItem.CREATOR rebuilds
        // each entry, including its bsize.
        this.surplus = in.readInt();
        this.headwearListItems = in.createTypedArrayList(HeadwearItem.CREATOR);
    }

    /**
     * Lets Android rebuild the reply from a Parcel or allocate arrays of it.
     */
    public static final Parcelable.Creator<HeadwearListResponse> CREATOR = new Parcelable.Creator<HeadwearListResponse>() {
        @Override
        public HeadwearListResponse createFromParcel(Parcel source) {
            return new HeadwearListResponse(source);
        }

        @Override
        public HeadwearListResponse[] newArray(int size) {
            return new HeadwearListResponse[size];
        }
    };
}
