/*
 * Holds the order id returned when a contribution order is created, read from the JSON key
 * orderid.
 */
package com.garvolio.oops.raisefund.pojo;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class FundOrderCreate extends Resp{
    /**
     * orderid :
     */

    @JSONField(name = "orderid")
    public String orderId;
}
