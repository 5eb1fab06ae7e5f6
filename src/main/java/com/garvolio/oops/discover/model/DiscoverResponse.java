/*
 * Top-level discover-page response, in which the infos, recommend and ticker JSON arrays bind to
 * entrys, recommends and tickers. recommends uses the raw RecommendElement type, so the type of
 * each payload is not fixed here.
 */
package com.garvolio.oops.discover.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.plaza.pojo.Ticker;

import java.util.List;

public class DiscoverResponse extends Resp {

    public String version;

    @JSONField(name = "infos")
    public List<EntryItem> entrys;

    @JSONField(name = "recommend")
    public List<RecommendElement> recommends;

    public int count;

    @JSONField(name = "ticker")
    public List<Ticker> tickers;
}
