/*
 * Groups everything a fund-raiser detail view receives in one response: the fund-raiser itself, a
 * page of contributors, the bill records and a top-contributors list. Each part is parsed from its
 * own JSON key and parcelled as a nested object or a generic list.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.ArrayList;
import java.util.List;

public class RaiseFundDetailAcquire extends Resp implements Parcelable {
    public RaiseFundInfo raise;
    @JSONField(name = "raise_users")
    public ContributorList raiseUserList;
    @JSONField(name = "raise_record_list")
    public List<BillInfo> raiseBillList;
    @JSONField(name = "raise_order_top")
    public List<ContributorInfo> raiseUserTopList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name, so the matching readParcelable needs the
        // RaiseFundInfo class loader; a null value round-trips as null.
        dest.writeParcelable(this.raise, 0);
        dest.writeParcelable(this.raiseUserList, 0);
        // The two lists use writeList, so each element carries its class name and is read back
        // with the loader passed below.
        dest.writeList(this.raiseBillList);
        dest.writeList(this.raiseUserTopList);
    }

    public RaiseFundDetailAcquire() {
    }

    protected RaiseFundDetailAcquire(Parcel in) {
        this.raise = in.readParcelable(RaiseFundInfo.class.getClassLoader());
        this.raiseUserList = in.readParcelable(ContributorList.class.getClassLoader());
        // Both lists are created before readList fills them, so they come back as empty lists,
        // never null, even if they were null when written.
        this.raiseBillList = new ArrayList<BillInfo>();
        in.readList(this.raiseBillList, BillInfo.class.getClassLoader());
        this.raiseUserTopList = new ArrayList<ContributorInfo>();
        in.readList(this.raiseUserTopList, ContributorInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<RaiseFundDetailAcquire> CREATOR = new Parcelable.Creator<RaiseFundDetailAcquire>() {
        @Override
        public RaiseFundDetailAcquire createFromParcel(Parcel source) {
            return new RaiseFundDetailAcquire(source);
        }

        @Override
        public RaiseFundDetailAcquire[] newArray(int size) {
            return new RaiseFundDetailAcquire[size];
        }
    };
}
