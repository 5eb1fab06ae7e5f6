/*
 * A group's list of activity rows, each able to hold an activity, a raise fund or a goods item,
 * with counters and a last_time value, all in Parcelable form. Each row is a Model whose type or
 * newType tells which of its three payload fields applies. The list writes its four scalar fields
 * and then the rows as a typed list; the Parcel constructor reads them back in that order and
 * rebuilds each row through Model.CREATOR.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.goods.model.GoodsListItem;
import com.garvolio.oops.postandnews.pojo.GActivity;
import com.garvolio.oops.raisefund.pojo.RaiseFundGroupPostInfo;
import com.garvolio.oops.raisefund.pojo.RaiseFundInfo;

import java.util.List;

public class GroupActivityList extends Resp implements Parcelable{

    public int gid;
    public long last_time;
    public int rest_count;
    public int response_count;
    public List<Model> children;

    public GroupActivityList() {
    }

    /**
     * A single row; all three payload fields are parceled, with absent ones written as null, so a
     * row keeps whichever payload it had.
     */
    public static class Model implements Parcelable{

        /**
         * 1-众筹  2-活动
         */
        public int type;
        /**
         * The row type of a search result: 2-4 and 201-207 activities, 100 a raise fund, 500
         * goods.
         */
        public int newType;
        public GActivity activity;
        public RaiseFundGroupPostInfo raise;
        public GoodsListItem goods;

        public Model() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads type and newType before the three payloads, matching the order writeToParcel uses.
         */
        protected Model(Parcel in) {
            this.type = in.readInt();
            this.newType = in.readInt();
            this.activity = in.readParcelable(GActivity.class.getClassLoader());
            this.raise = in.readParcelable(RaiseFundInfo.class.getClassLoader());
            this.goods = in.readParcelable(GoodsListItem.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeInt(this.newType);
            // The outer flags are handed down to each payload, whereas the other classes here pass
            // 0.
            dest.writeParcelable(this.activity, flags);
            dest.writeParcelable(this.raise, flags);
            dest.writeParcelable(this.goods, flags);
        }

        public static final Parcelable.Creator<Model> CREATOR = new Parcelable.Creator<Model>() {
            @Override
            public Model createFromParcel(Parcel source) {
                return new Model(source);
            }

            @Override
            public Model[] newArray(int size) {
                return new Model[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gid);
        dest.writeLong(this.last_time);
        dest.writeInt(this.rest_count);
        dest.writeInt(this.response_count);
        // writeTypedList writes the size first (-1 for a null list) and then each element without
        // its class name, so the reader must supply Model.CREATOR; a null children list comes back
        // null.
        dest.writeTypedList(children);
    }

    protected GroupActivityList(Parcel in) {
        this.gid = in.readInt();
        this.last_time = in.readLong();
        this.rest_count = in.readInt();
        this.response_count = in.readInt();
        // Must stay the last read, because the rows follow the four scalar fields in the parcel.
        children = in.createTypedArrayList(Model.CREATOR);
    }

    public static final Parcelable.Creator<GroupActivityList> CREATOR = new Parcelable.Creator<GroupActivityList>() {
        @Override
        public GroupActivityList createFromParcel(Parcel source) {
            return new GroupActivityList(source);
        }

        @Override
        public GroupActivityList[] newArray(int size) {
            return new GroupActivityList[size];
        }
    };
}
