/*
 * A current or upcoming broadcast: adds countdown, online count, stream address and a type code to
 * the shared fields, and exposes the stream address through LiveStream.
 */
package com.garvolio.oops.livehall.model;

import com.alibaba.fastjson.annotation.JSONField;

public class Live extends BaseLiveInfo implements LiveStream{

    public long countdown;

    @JSONField(name = "online_users")
    public int onlineUsers;

    @JSONField(name = "stream_addr")
    public String streamAddr;

    //0 - direct, 1 - countdown
    public int type;

    /**
     * The Live side of LiveStream, handing back the stream_addr value as parsed.
     */
    @Override
    public String getStreamAddr(){
        return streamAddr;
    }
}
