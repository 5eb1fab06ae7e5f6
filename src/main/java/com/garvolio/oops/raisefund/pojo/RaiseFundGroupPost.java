/*
 * One page of fund-raisers for group gid, with a paging cursor and a string page marker, parcelled
 * with the entries as a typed list.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class RaiseFundGroupPost extends Resp implements Parcelable {

    public int gid;
    public int total; //all count
    public long last_time;
    /**
     * A page marker kept as a string, separate from the last_time cursor.
     */
    public String r_page;
    public List<RaiseFundGroupPostInfo> raises;

    public RaiseFundGroupPost() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gid);
        dest.writeInt(this.total);
        dest.writeLong(this.last_time);
        dest.writeString(this.r_page);
        // The typed list pairs with createTypedArrayList and RaiseFundGroupPostInfo.CREATOR, which
        // also rebuild the parent RaiseFundInfo fields.
        dest.writeTypedList(this.raises);
    }

    protected RaiseFundGroupPost(Parcel in) {
        this.gid = in.readInt();
        this.total = in.readInt();
        this.last_time = in.readLong();
        this.r_page = in.readString();
        this.raises = in.createTypedArrayList(RaiseFundGroupPostInfo.CREATOR);
    }

    public static final Parcelable.Creator<RaiseFundGroupPost> CREATOR = new Parcelable.Creator<RaiseFundGroupPost>() {
        @Override
        public RaiseFundGroupPost createFromParcel(Parcel source) {
            return new RaiseFundGroupPost(source);
        }

        @Override
        public RaiseFundGroupPost[] newArray(int size) {
            return new RaiseFundGroupPost[size];
        }
    };
}
