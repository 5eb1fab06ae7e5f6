/*
 * Message body nested in Msg: a long id, an int type, a MsgContent payload and a playing flag, all
 * public fields.
 */
package com.garvolio.oops.messagecenter.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class MsgInfo extends Resp {
    /**
     * 消息的唯一id - msgid
     */
    public long msgid;

    /**
     * 消息类型
     */
    public int type;

    /**
     * 消息内容
     */
    public MsgContent content;

    /**
     * 是否正在播放
     */
    public boolean playing;
}
