/*
 * Carries a page of theme entries together with a surplus count; fastjson fills the list from the
 * JSON key list, and the Parcelable code copies both values.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class ThemeListResponse extends Resp implements Parcelable {

    public int surplus;

    @JSONField(name = "list")
    public List<ThemeItem> themeListItems;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The surplus count and the item list are written. A null list reads back as null, and an empty list reads
        // back as empty.
        dest.writeInt(surplus);
        dest.writeTypedList(themeListItems);
    }

    public ThemeListResponse() {
    }

    protected ThemeListResponse(Parcel in) {
        // Reads surplus before the list to mirror writeToParcel, and ThemeItem.CREATOR rebuilds
        // each entry.
        this.surplus = in.readInt();
        this.themeListItems = in.createTypedArrayList(ThemeItem.CREATOR);
    }

    /**
     * Lets Android rebuild the reply from a Parcel or allocate arrays of it.
     */
    public static final Parcelable.Creator<ThemeListResponse> CREATOR = new Parcelable.Creator<ThemeListResponse>() {
        @Override
        public ThemeListResponse createFromParcel(Parcel source) {
            return new ThemeListResponse(source);
        }

        @Override
        public ThemeListResponse[] newArray(int size) {
            return new ThemeListResponse[size];
        }
    };
}
