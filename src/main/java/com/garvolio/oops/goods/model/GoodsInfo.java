/*
 * Gathers a goods item's ids, its GoodsDescriptionInfo, its list of GoodsSpecification entries and
 * its CollectorAddress, and parcels the nested objects through their own Parcelable code.
 * createDefaultGoods builds the starting object for a new item, taking the uid from
 * AccountManager. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.garvolio.oops.goods.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * 商品详情的信息
 */
public class GoodsInfo extends Resp implements Parcelable {
    public int id;
    public int uid;
    public int gid;
    public GoodsDescriptionInfo info;
    @JSONField(name = "detail")
    public List<GoodsSpecification> specification;
    public CollectorAddress address; // 商品收货人地址


    public GoodsInfo() {
    }

    /**
     * Returns an item with id 0, the uid from AccountManager and empty description and address
     * objects. specification is left null, so a caller must create the list before adding entries
     * to it.
     */
    public static GoodsInfo createDefaultGoods() {
        GoodsInfo goodsInfo = new GoodsInfo();
        goodsInfo.id = 0;
        goodsInfo.uid = AccountManager.getInstance().getUid();
        goodsInfo.info = new GoodsDescriptionInfo();
        goodsInfo.address = new CollectorAddress();

        return goodsInfo;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.uid);
        dest.writeInt(this.gid);
        dest.writeParcelable(this.info, flags);
        dest.writeTypedList(this.specification);
        dest.writeParcelable(this.address, flags);
    }

    protected GoodsInfo(Parcel in) {
        this.id = in.readInt();
        this.uid = in.readInt();
        this.gid = in.readInt();
        // The nested type's class loader lets readParcelable find its CREATOR, and a null written
        // by writeParcelable reads back as null.
        this.info = in.readParcelable(GoodsDescriptionInfo.class.getClassLoader());
        this.specification = in.createTypedArrayList(GoodsSpecification.CREATOR);
        this.address = in.readParcelable(CollectorAddress.class.getClassLoader());
    }

    public static final Parcelable.Creator<GoodsInfo> CREATOR = new Parcelable.Creator<GoodsInfo>() {
        @Override
        public GoodsInfo createFromParcel(Parcel source) {
            return new GoodsInfo(source);
        }

        @Override
        public GoodsInfo[] newArray(int size) {
            return new GoodsInfo[size];
        }
    };
}
