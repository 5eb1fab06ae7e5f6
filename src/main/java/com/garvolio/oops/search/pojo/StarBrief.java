/*
 * StarBrief holds one star from a search result, parsed from JSON by fastjson and passed on as a
 * Parcelable. Two helpers turn its integer codes into flags. hasHandshake reads handshake_type,
 * and isJoin reads star_type.
 */
package com.garvolio.oops.search.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

/**
 * Description：SearchStar
 */
public class StarBrief extends Resp implements Parcelable {

    public String picture;

    /**
     * fastjson fills this from handshake_type. hasHandshake treats any nonzero value as true, so 2
     * gives true and 0 gives false.
     */
    @JSONField(name = "handshake_type")
    public int handshake;
    public String name;
    public int rank;
    public int hot;

    @JSONField(name = "star_type")
    public int starType;

    @JSONField(name = "star_id")
    public int starId;

    /**
     * 判断当前明星是否有握手数据
     *
     * @return true 有握手 , false 没有握手
     */
    public boolean hasHandshake() {

        // A negative code also counts as having a handshake, because the check is only "not zero".
        return this.handshake != 0;
    }

    /**
     * 判断当前明星是否是已经加入了的星群
     *
     * @return true 是已经加入了星群 , false 还没有加入星群
     */
    public boolean isJoin() {

        // Only the exact value 100 means joined. A star_type of 100 gives true, and 99 or 0 gives
        // false.
        return this.starType == 100;
    }

    public StarBrief() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and ints are interleaved here: picture, then handshake, then name. The
        // constructor must call readString and readInt in the same sequence. If one pair is
        // swapped, every field after it is read wrongly.
        dest.writeString(this.picture);
        dest.writeInt(this.handshake);
        dest.writeString(this.name);
        dest.writeInt(this.rank);
        dest.writeInt(this.hot);
        dest.writeInt(this.starType);
        dest.writeInt(this.starId);
    }

    protected StarBrief(Parcel in) {
        this.picture = in.readString();
        this.handshake = in.readInt();
        this.name = in.readString();
        this.rank = in.readInt();
        this.hot = in.readInt();
        this.starType = in.readInt();
        this.starId = in.readInt();
    }

    public static final Creator<StarBrief> CREATOR = new Creator<StarBrief>() {
        public StarBrief createFromParcel(Parcel source) {
            return new StarBrief(source);
        }

        public StarBrief[] newArray(int size) {
            return new StarBrief[size];
        }
    };
}
