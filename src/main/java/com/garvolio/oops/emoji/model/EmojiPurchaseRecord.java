/*
 * A response listing purchased packages that can also be sent through an Android Parcel. Only the
 * packages list is written and read back, so fields inherited from Resp are not carried.
 */
package com.garvolio.oops.emoji.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.ArrayList;
import java.util.List;

public class EmojiPurchaseRecord extends Resp implements Parcelable {
    public List<EmojiPackage> packages;

    public EmojiPurchaseRecord() {

    }

    /**
     * Reads in the same order writeToParcel writes and needs EmojiPackage's class loader to
     * rebuild the elements. A list written as null comes back as an empty list.
     */
    protected EmojiPurchaseRecord(Parcel in) {
        packages = new ArrayList<EmojiPackage>();
        in.readList(packages, EmojiPackage.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(packages);
    }

    /**
     * Required by the Parcelable contract; it delegates to the protected constructor.
     */
    public static final Creator<EmojiPurchaseRecord> CREATOR = new Creator<EmojiPurchaseRecord>() {
        @Override
        public EmojiPurchaseRecord createFromParcel(Parcel in) {
            return new EmojiPurchaseRecord(in);
        }

        @Override
        public EmojiPurchaseRecord[] newArray(int size) {
            return new EmojiPurchaseRecord[size];
        }
    };
}
