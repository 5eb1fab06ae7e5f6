/*
 * Response type pairing a User with fid and floor numbers, parceled so it can be passed as a
 * Parcelable.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.mine.pojo.User;

public class LuckFloorUser extends Resp implements Parcelable {
    public User user;
    public int fid;
    public int floor;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, 0);
        dest.writeInt(this.fid);
        dest.writeInt(this.floor);
    }

    /**
     * Leaves user null and both ints at 0.
     */
    public LuckFloorUser() {
    }

    /**
     * Reads user, fid and floor in the write order.
     */
    protected LuckFloorUser(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.fid = in.readInt();
        this.floor = in.readInt();
    }

    public static final Parcelable.Creator<LuckFloorUser> CREATOR = new Parcelable.Creator<LuckFloorUser>() {
        @Override
        public LuckFloorUser createFromParcel(Parcel source) {
            return new LuckFloorUser(source);
        }

        @Override
        public LuckFloorUser[] newArray(int size) {
            return new LuckFloorUser[size];
        }
    };
}
