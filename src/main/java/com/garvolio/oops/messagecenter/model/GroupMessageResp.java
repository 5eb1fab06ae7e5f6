package com.garvolio.oops.messagecenter.model;

import com.garvolio.oops.common.pojo.Resp;

/**
 * Reply to a group message send; time is the server time of the stored message.
 */
public class GroupMessageResp extends Resp {
    public int time;
}
