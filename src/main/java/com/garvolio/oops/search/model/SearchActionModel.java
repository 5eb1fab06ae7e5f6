/*
 * Carries a search request between Android components as a Parcelable: either a plain keyword
 * search or a star-wall selection with a star id and name. Each constructor fixes actionType to
 * the matching SearchActionType constant, and writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.garvolio.oops.search.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchActionModel implements Parcelable {
    public int actionType;
    public String keyword;
    public int starId;
    /**
     * 操作类型
     */
    public class SearchActionType{
        /**
         * 搜索
         */
        public static final int SEARCH = 1;
        /**
         * 明星墙
         */
        public static final int STAR_WALL = 2;
    }

    /**
     * 构造
     */
    public SearchActionModel(final String keyword){
        // starId is left at its default of 0 for a keyword search.
        this.actionType = SearchActionType.SEARCH;
        this.keyword = keyword;
    }
    /**
     * 构造
     */
    public SearchActionModel(final int starId,final String keyword){
        this.actionType = SearchActionType.STAR_WALL;
        this.starId = starId;
        this.keyword = keyword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order is actionType, keyword, starId; the Parcel constructor reads back in exactly this
        // order, so reordering either side puts values into the wrong fields.
        parcel.writeInt(this.actionType);
        parcel.writeString(this.keyword);
        parcel.writeInt(this.starId);
    }

    public static final Creator<SearchActionModel> CREATOR = new Creator() {

        @Override
        public SearchActionModel createFromParcel(Parcel parcel) {
            return new SearchActionModel(parcel);
        }

        @Override
        public SearchActionModel[] newArray(int i) {
            return new SearchActionModel[i];
        }
    };

    /**
     * SearchActionModel
     */
    protected SearchActionModel(Parcel parcel){
        this.actionType = parcel.readInt();
        this.keyword = parcel.readString();
        this.starId = parcel.readInt();
    }

}
