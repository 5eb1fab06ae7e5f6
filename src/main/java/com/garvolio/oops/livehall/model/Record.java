/*
 * A past broadcast whose playable address is its record_url, returned through LiveStream so it can
 * be played the same way as a Live.
 */
package com.garvolio.oops.livehall.model;

import com.alibaba.fastjson.annotation.JSONField;

public class Record extends BaseLiveInfo implements LiveStream {

    @JSONField(name = "record_url")
    public String recordUrl;

    @Override
    public String getStreamAddr(){
        return recordUrl;
    }
}
