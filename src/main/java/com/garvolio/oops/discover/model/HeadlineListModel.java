/*
 * Response model for the headline group list, which is also Parcelable. Only all_count and groups
 * are written to the parcel; fields inherited from Resp are not.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.ArrayList;
import java.util.List;

public class HeadlineListModel extends Resp implements Parcelable {
    public int all_count;
    public List<HeadlineGroup> groups;

    public static final Creator<HeadlineListModel> CREATOR = new Creator<HeadlineListModel>() {
        public HeadlineListModel createFromParcel(Parcel source) {
            return new HeadlineListModel(source);
        }

        public HeadlineListModel[] newArray(int size) {
            return new HeadlineListModel[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(all_count);
        // writeList stores each HeadlineGroup together with its class, so reading it back needs
        // the HeadlineGroup class loader.
        dest.writeList(groups);
    }

    public HeadlineListModel() {
    }

    protected HeadlineListModel(Parcel in) {
        all_count = in.readInt();
        // A fresh list is allocated before readList fills it, so groups is never null after
        // unparcelling.
        groups = new ArrayList<>();
        in.readList(groups, HeadlineGroup.class.getClassLoader());
    }
}
