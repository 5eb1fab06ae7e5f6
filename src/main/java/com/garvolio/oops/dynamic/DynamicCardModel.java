/*
 * Card holding a display order, a type string and a Parcelable payload. compareTo sorts cards by
 * ascending order, so a card with order 3 comes before one with order 5.
 */
package com.garvolio.oops.dynamic;

import android.os.Parcelable;

public class DynamicCardModel implements Comparable{


    private int order;//显示顺序

    private Parcelable data;//数据
    private String type;//卡片类型


    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }





    public void setType(String type) {
        this.type = type;
    }

    public void setData(Parcelable data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }



    public Parcelable getData() {
        return data;
    }

    public DynamicCardModel() {
    }

    public DynamicCardModel(int order, String type, Parcelable data) {
        this.order = order;
        this.data=data;
        this.type=type;

    }

    @Override
    public int compareTo(Object another) {
        // A null argument compares as equal; any non-null argument is cast to DynamicCardModel, so
        // comparing with another type throws ClassCastException.
        return (another==null)?0:Integer.compare(this.order, ((DynamicCardModel)another).order);
    }
}
