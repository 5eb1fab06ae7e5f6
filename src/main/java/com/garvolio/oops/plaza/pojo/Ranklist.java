/*
 * A response holding ranklists keyed by string, plus a separate ticker list.
 */
package com.garvolio.oops.plaza.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.Map;

public class Ranklist extends Resp {
    public Map<String, BaseRanklist> ranklistMap;

    public TickList tickerList;

}
