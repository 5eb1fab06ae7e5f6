package com.garvolio.oops.messagecenter.model;

import com.garvolio.oops.common.pojo.Resp;

/**
 * Reply to a one-to-one message send; time is the server time of the stored message.
 */
public class ReceiveMessage extends Resp {
    public int time;
}
