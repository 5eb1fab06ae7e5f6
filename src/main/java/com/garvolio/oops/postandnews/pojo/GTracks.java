package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class GTracks extends Resp {
    /**
     * A single TrackInfo, not a list; null when absent from the response.
     */
    public TrackInfo tracks;
}
