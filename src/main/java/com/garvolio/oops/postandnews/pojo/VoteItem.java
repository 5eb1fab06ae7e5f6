/*
 * Holds one poll option with its text, percentage and supporter count. It is parceled as an
 * element of Vote's option list, in the same field order for writing and reading.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

public class VoteItem extends Resp implements Parcelable {
    public int item_id; //选项id
    public String item_content; //投票选项
    public float percent; //选项票数百分比
    public int support_item_num; //选项支持人数

    public VoteItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.item_id);
        dest.writeString(this.item_content);
        // percent is a float, so it needs writeFloat here and readFloat in the constructor to keep
        // the later fields aligned.
        dest.writeFloat(this.percent);
        dest.writeInt(this.support_item_num);
    }

    protected VoteItem(Parcel in) {
        this.item_id = in.readInt();
        this.item_content = in.readString();
        this.percent = in.readFloat();
        this.support_item_num = in.readInt();
    }

    public static final Creator<VoteItem> CREATOR = new Creator<VoteItem>() {
        @Override
        public VoteItem createFromParcel(Parcel source) {
            return new VoteItem(source);
        }

        @Override
        public VoteItem[] newArray(int size) {
            return new VoteItem[size];
        }
    };
}
