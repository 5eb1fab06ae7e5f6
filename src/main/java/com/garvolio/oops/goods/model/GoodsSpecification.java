/*
 * Holds one specification option of a goods item, its mark, price and stock, all as strings, and
 * checks whether the option is filled in. isDefaultSpecificationLegal looks only at price and
 * stock, and isSpecificationLegal adds the name on top of that check.
 */
package com.garvolio.oops.goods.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.infrastructure.util.StringUtils;

/**
 * 商品的 详情中的规格类型
 */
public class GoodsSpecification implements Parcelable{
    @JSONField(name = "mark")
    public String name; // 商品的详情中的规格类型
    public String price;
    public String stock; // 库存

    @JSONField(deserialize = false, serialize = false)
    public static GoodsSpecification createDefaultSpecfication (){
        GoodsSpecification specification = new GoodsSpecification();
        specification.name = "";
        return specification;
    }

    /**
     * The annotation keeps fastjson from treating this is-prefixed method as a boolean property
     * when serializing.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isDefaultSpecificationLegal(){
        // Both price and stock must pass StringUtils.isNotBlank, and the name is not looked at
        // here.
        return StringUtils.isNotBlank(price) && StringUtils.isNotBlank(stock);
    }

    @JSONField(deserialize = false, serialize = false)
    public boolean isSpecificationLegal() {
        // For example, with name "M", price "9.9" and stock "10", the price and stock check runs
        // first and the name is tested only if that check passes.
        return isDefaultSpecificationLegal() && StringUtils.isNotBlank(name);
    }


    public GoodsSpecification() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.price);
        dest.writeString(this.stock);
    }

    protected GoodsSpecification(Parcel in) {
        this.name = in.readString();
        this.price = in.readString();
        this.stock = in.readString();
    }

    public static final Parcelable.Creator<GoodsSpecification> CREATOR = new Parcelable.Creator<GoodsSpecification>() {
        @Override
        public GoodsSpecification createFromParcel(Parcel source) {
            return new GoodsSpecification(source);
        }

        @Override
        public GoodsSpecification[] newArray(int size) {
            return new GoodsSpecification[size];
        }
    };
}
