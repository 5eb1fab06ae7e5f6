/*
 * Describes one entry in a goods list: ids, title, price, end time, type, list image, sales count,
 * a status number with its button text and icon, the publisher's name and avatar, display time,
 * team data, level and user type. fastjson fills the fields from JSON keys such as goods_title,
 * and the Parcel methods let an item pass between components. The Parcel layout is positional, so
 * writeToParcel and the Parcel constructor must keep the same twenty fields in the same order.
 */
package com.garvolio.oops.goods.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 商品列表 单个商品信息
 */
public class GoodsListItem implements Parcelable {
    public int gid;
    public int uid;

    @JSONField(name = "goods_id")
    public int goodsId; // 商品id
    @JSONField(name = "goods_title")
    public String name; // 商品名称
    /**
     * Price is a String, so the JSON text is stored and parceled unchanged, with no numeric
     * checks.
     */
    @JSONField(name = "goods_price")
    public String price; // 商品现价
    @JSONField(name = "goods_end")
    public String deadline; // 商品下架时间
    @JSONField(name = "goods_type")
    public int type;
    @JSONField(name = "goods_type_name")
    public String typeName;
    /**
     * imageList holds a single String, mapped from the list_img key.
     */
    @JSONField(name = "list_img")
    public String imageList;
    @JSONField(name = "goods_sale_quantity")
    public int saleQuantity; // 已售数量
    /**
     * statusNum is the numeric status, while statusName and statusImage carry the text and icon
     * for the button that goes with it.
     */
    @JSONField(name = "goods_status_num")
    public int statusNum;
    @JSONField(name = "goods_status_name")
    public String statusName; // 按钮的文字
    @JSONField(name = "goods_status_img")
    public String statusImage; // 按钮的文字左前面的icon
    @JSONField(name = "user_pic")
    public String userPic; // 商品发布者的头像
    @JSONField(name = "user_name")
    public String userName; // 商品发布者的名称
    @JSONField(name = "display_time")
    public String displayTime; // 发布时间
    @JSONField(name = "team_type")
    public String teamType;
    @JSONField(name = "team_name")
    public String teamName;
    public int level;
    @JSONField(name = "user_type")
    public int userType;
    

    public GoodsListItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings interleave here. Reordering any line without the matching change in the
        // Parcel constructor shifts every later field, and those fields read back wrong values.
        dest.writeInt(this.gid);
        dest.writeInt(this.uid);
        dest.writeInt(this.goodsId);
        dest.writeString(this.name);
        dest.writeString(this.price);
        dest.writeString(this.deadline);
        dest.writeInt(this.type);
        dest.writeString(this.typeName);
        dest.writeString(this.imageList);
        dest.writeInt(this.saleQuantity);
        dest.writeInt(this.statusNum);
        dest.writeString(this.statusName);
        dest.writeString(this.statusImage);
        dest.writeString(this.userPic);
        dest.writeString(this.userName);
        dest.writeString(this.displayTime);
        dest.writeString(this.teamType);
        dest.writeString(this.teamName);
        dest.writeInt(this.level);
        dest.writeInt(this.userType);
    }

    protected GoodsListItem(Parcel in) {
        this.gid = in.readInt();
        this.uid = in.readInt();
        this.goodsId = in.readInt();
        this.name = in.readString();
        this.price = in.readString();
        this.deadline = in.readString();
        this.type = in.readInt();
        this.typeName = in.readString();
        this.imageList = in.readString();
        this.saleQuantity = in.readInt();
        this.statusNum = in.readInt();
        this.statusName = in.readString();
        this.statusImage = in.readString();
        this.userPic = in.readString();
        this.userName = in.readString();
        this.displayTime = in.readString();
        this.teamType = in.readString();
        this.teamName = in.readString();
        this.level = in.readInt();
        this.userType = in.readInt();
    }

    public static final Creator<GoodsListItem> CREATOR = new Creator<GoodsListItem>() {
        @Override
        public GoodsListItem createFromParcel(Parcel source) {
            return new GoodsListItem(source);
        }

        @Override
        public GoodsListItem[] newArray(int size) {
            return new GoodsListItem[size];
        }
    };
}
