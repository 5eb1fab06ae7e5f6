/*
 * Holds one page of group activity search results and carries it across Android parcels.
 * writeToParcel and the Parcel constructor form a pair: the fields go out and come back in the
 * same fixed order. The nested Model does the same for its type and its three parcelable parts.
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

/**
 * GroupActivitySearchList
 * <p>
 * 团活动搜索结果类
 *
 */

public class GroupActivitySearchList extends Resp implements Parcelable {
    public int gid;
    public long last_time;
    public int rest_count;
    public int response_count;
    public List<GroupActivityList.Model> list;
    public int total;

    public GroupActivitySearchList() {
        super();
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
        // writeTypedList stores a length and then each element's own fields, so the constructor
        // must rebuild them with GroupActivityList.Model.CREATOR; a null list is written as length
        // -1 and read back as null.
        dest.writeTypedList(list);
        dest.writeInt(this.total);
    }

    protected GroupActivitySearchList(Parcel in) {
        // Reads must mirror writeToParcel exactly (gid, last_time, rest_count, response_count,
        // list, total); reordering either side shifts every later value into the wrong field.
        this.gid = in.readInt();
        this.last_time = in.readLong();
        this.rest_count = in.readInt();
        this.response_count = in.readInt();
        this.list = in.createTypedArrayList(GroupActivityList.Model.CREATOR);
        this.total = in.readInt();
    }

    /**
     * The framework calls this to rebuild instances; newArray only allocates an array of nulls of
     * the requested size.
     */
    public static final Creator<GroupActivitySearchList> CREATOR = new Creator() {
        public GroupActivitySearchList createFromParcel(Parcel source) {
            return new GroupActivitySearchList(source);
        }

        public GroupActivitySearchList[] newArray(int size) {
            return new GroupActivitySearchList[size];
        }
    };


    /**
     * A single search hit: an int type parceled alongside activity, raise and goods objects, any
     * of which may be null.
     */
    public static class Model implements Parcelable {
        public int type;
        public GActivity activity;
        public RaiseFundGroupPostInfo raise;
        public GoodsListItem goods;

        public Model() {
            super();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            // writeParcelable records the concrete class name before the object, so a null field
            // round-trips as null and the reader needs a class loader that can find that class.
            dest.writeParcelable(this.activity, flags);
            dest.writeParcelable(this.raise, flags);
            dest.writeParcelable(this.goods, flags);
        }

        protected Model(Parcel in) {
            // Order matches writeToParcel: type, activity, raise, goods.
            this.type = in.readInt();
            this.activity = in.readParcelable(GActivity.class.getClassLoader());
            this.raise = in.readParcelable(RaiseFundInfo.class.getClassLoader());
            this.goods = in.readParcelable(GoodsListItem.class.getClassLoader());
        }

        public static final Creator<Model> CREATOR = new Creator<Model>() {
            public Model createFromParcel(Parcel source) {
                return new Model(source);
            }

            public Model[] newArray(int size) {
                return new Model[size];
            }
        };
    }
}
