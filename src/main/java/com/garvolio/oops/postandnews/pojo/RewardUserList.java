/*
 * Holds a page of reward records for a post, with response, total and remaining counts, and
 * travels nested inside Post through a Parcel. The three counts are written before the children
 * list and read back in the same order.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.ArrayList;
import java.util.List;

public class RewardUserList extends Resp implements Parcelable {
    public List<RewardRecordUser> children;
    public int response_count;
    public int total;
    public int rest_count;


    public RewardUserList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.response_count);
        dest.writeInt(this.total);
        dest.writeInt(this.rest_count);
        // writeList stores each RewardRecordUser with its class name, which the reader resolves
        // using RewardRecordUser's class loader.
        dest.writeList(this.children);
    }

    protected RewardUserList(Parcel in) {
        this.response_count = in.readInt();
        this.total = in.readInt();
        this.rest_count = in.readInt();
        // The list is created first because readList only fills a list it is given, so children is
        // never null after unparceling.
        this.children = new ArrayList<RewardRecordUser>();
        in.readList(this.children, RewardRecordUser.class.getClassLoader());
    }

    public static final Creator<RewardUserList> CREATOR = new Creator<RewardUserList>() {
        @Override
        public RewardUserList createFromParcel(Parcel source) {
            return new RewardUserList(source);
        }

        @Override
        public RewardUserList[] newArray(int size) {
            return new RewardUserList[size];
        }
    };
}
