/*
 * Describes one goods item on a seller's management list: title, units sold, income, end time and
 * a status code with its icon, mapped from JSON by fastjson and parcelable. The STATUS_ constants
 * list the codes that status may hold, from audit failed at -1 through withdrawal succeeded at 5.
 */
package com.garvolio.oops.goods.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 商家的单个商品信息
 */
public class GoodsManagerItem implements Parcelable {

    public static final int STATUS_AUDIT_FAILED = -1; // 审核失败
    public static final int STATUS_AUDIT_PENDING = 0; // 审核中
    public static final int STATUS_AUDIT_SUCCEED = 1; // 审核成功
    public static final int STATUS_FINISHED = 2; // 已结束 销售
    public static final int STATUS_WITHDRAW_CASH = 3; // 提现中
    public static final int STATUS_WITHDRAW_CASH_PENDING = 4; // 申请提现 尚未提现
    public static final int STATUS_WITHDRAW_CASH_SUCCEED = 5; // 提现成功

    public int gid;
    public int id;
    @JSONField(name = "title")
    public String name;
    @JSONField(name = "sell_num")
    public int purchaseNum; // 已卖出份数
    /**
     * income is an int taken from sell_money, and this class applies no currency scaling to it.
     */
    @JSONField(name = "sell_money")
    public int income; // 已收入多少钱
    /**
     * Unlike the String end time in GoodsListItem, the end time here is read from end_time into a
     * long.
     */
    @JSONField(name = "end_time")
    public long deadline; // 商品下架时间
    public int status; // STATUS_* 中的一个
    @JSONField(name = "status_img")
    public String statusImage; // 按钮的文字左前面的icon


    public GoodsManagerItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads name, purchaseNum, income, deadline, status and statusImage
        // in this order, so the two methods must stay in step.
        dest.writeString(this.name);
        dest.writeInt(this.purchaseNum);
        dest.writeInt(this.income);
        dest.writeLong(this.deadline);
        dest.writeInt(this.status);
        dest.writeString(this.statusImage);
    }

    protected GoodsManagerItem(Parcel in) {
        this.name = in.readString();
        this.purchaseNum = in.readInt();
        this.income = in.readInt();
        this.deadline = in.readLong();
        this.status = in.readInt();
        this.statusImage = in.readString();
    }

    public static final Parcelable.Creator<GoodsManagerItem> CREATOR = new Parcelable.Creator<GoodsManagerItem>() {
        @Override
        public GoodsManagerItem createFromParcel(Parcel source) {
            return new GoodsManagerItem(source);
        }

        @Override
        public GoodsManagerItem[] newArray(int size) {
            return new GoodsManagerItem[size];
        }
    };
}
