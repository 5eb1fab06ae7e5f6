/*
 * Discover page response that fastjson fills from JSON, mapping the keys infos, ticker and
 * recommend onto the list fields. It can also be passed through a Parcel in the order count,
 * version, entrys, tickers, recommends. Each list is rebuilt with its element type's CREATOR.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.plaza.pojo.Ticker;

import java.util.List;

public class DiscoverQuery extends Resp implements Parcelable {
    public int count;
    public String version;
    /**
     * The JSON key "infos" fills entrys; the field name itself is not used for parsing.
     */
    @JSONField(name = "infos")
    public List<EntryItem> entrys;

    @JSONField(name = "ticker")
    public List<Ticker> tickers;

    @JSONField(name = "recommend")
    public List<Recommend> recommends;

    /**
     * A public no-argument constructor is kept alongside the Parcel one.
     */
    public DiscoverQuery(){}


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        dest.writeString(this.version);
        dest.writeTypedList(this.entrys);
        dest.writeTypedList(this.tickers);
        dest.writeTypedList(this.recommends);
    }

    protected DiscoverQuery(Parcel in) {
        this.count = in.readInt();
        this.version = in.readString();
        this.entrys = in.createTypedArrayList(EntryItem.CREATOR);
        this.tickers = in.createTypedArrayList(Ticker.CREATOR);
        // A list written as null comes back null.
        this.recommends = in.createTypedArrayList(Recommend.CREATOR);

    }

    public static final Creator<DiscoverQuery> CREATOR = new Creator<DiscoverQuery>() {
        @Override
        public DiscoverQuery createFromParcel(Parcel source) {
            return new DiscoverQuery(source);
        }

        @Override
        public DiscoverQuery[] newArray(int size) {
            return new DiscoverQuery[size];
        }
    };

}
