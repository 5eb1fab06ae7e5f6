/*
 * Wraps the Ticker list, which is read from and written to the JSON key ticker.
 */
package com.garvolio.oops.plaza.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TickList {
    @JSONField(name = "ticker")
    public List<Ticker> tickerList;
}
