/*
 * Plain value holder for a goods id with an end time, status code and status icon, all set once in
 * the constructor.
 */
package com.garvolio.oops.goods.model;

public class GoodsSellStopEvent {

    public int goodsId;
    public long deadline;
    public int status;
    public String statusImage;


    public GoodsSellStopEvent(int goodsId, long deadline, int status, String statusImage) {
        this.goodsId = goodsId;
        this.deadline = deadline;
        this.status = status;
        this.statusImage = statusImage;
    }
}
