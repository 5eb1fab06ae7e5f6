/*
 * Parcelable holder for a request to see more results: an action type, the GetMoreType category
 * (posts or groups), a keyword and a star id. All four values are set by the public constructor
 * and passed through a Parcel by writeToParcel and the protected Parcel constructor, which use the
 * same sequence.
 */
package com.garvolio.oops.search.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchGetMoreTypeModel implements Parcelable {

    /**
     * 动作类型
     */
    public int actionType;
    /**
     * 查看更多的类型
     */
    public int type;
    /**
     * 关键字
     */
    public String keyword;
    /**
     * 星代号
     */
    public int starId;

    /**
     *
     * 构造
     */
    public SearchGetMoreTypeModel(int actionType, int starId, int type, String keyword) {
        this.actionType = actionType;
        this.starId = starId;
        this.type = type;
        this.keyword = keyword;
    }


    /**
     * 查看更多的类型
     */
    public class GetMoreType {
        /**
         * 帖子
         */
        public static final int POST = 1;
        /**
         * 小组
         */
        public static final int GROUP = 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written as actionType, type, keyword, starId; the protected constructor reads them in
        // this same order, and the int and String slots must line up or values land in the wrong
        // fields.
        parcel.writeInt(this.actionType);
        parcel.writeInt(this.type);
        parcel.writeString(this.keyword);
        parcel.writeInt(this.starId);
    }

    public static final Creator<SearchGetMoreTypeModel> CREATOR = new Creator() {

        @Override
        public SearchGetMoreTypeModel createFromParcel(Parcel parcel) {
            return new SearchGetMoreTypeModel(parcel);
        }

        @Override
        public SearchGetMoreTypeModel[] newArray(int i) {
            return new SearchGetMoreTypeModel[i];
        }
    };

    /**
     * SearchGetMoreTypeModel
     */
    protected SearchGetMoreTypeModel(Parcel parcel){
        this.actionType = parcel.readInt();
        this.type = parcel.readInt();
        this.keyword = parcel.readString();
        this.starId = parcel.readInt();
    }

}
