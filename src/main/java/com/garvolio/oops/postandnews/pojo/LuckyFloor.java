/*
 * Parcelable holder for a lucky-user flag, content and a floor number, not extending Resp.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LuckyFloor implements Parcelable {
    public boolean isLuckyUser;
    public String content;
    public int floor;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as one byte, 1 or 0; the constructor treats any nonzero byte as true.
        dest.writeByte(this.isLuckyUser ? (byte) 1 : (byte) 0);
        dest.writeString(this.content);
        dest.writeInt(this.floor);
    }

    public LuckyFloor() {
    }

    /**
     * Reads flag, content and floor in the write order; changing one side alone corrupts the
     * values that follow.
     */
    protected LuckyFloor(Parcel in) {
        this.isLuckyUser = in.readByte() != 0;
        this.content = in.readString();
        this.floor = in.readInt();
    }

    public static final Parcelable.Creator<LuckyFloor> CREATOR = new Parcelable.Creator<LuckyFloor>() {
        @Override
        public LuckyFloor createFromParcel(Parcel source) {
            return new LuckyFloor(source);
        }

        @Override
        public LuckyFloor[] newArray(int size) {
            return new LuckyFloor[size];
        }
    };
}
