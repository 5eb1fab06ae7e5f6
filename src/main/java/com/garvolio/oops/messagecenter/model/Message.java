package com.garvolio.oops.messagecenter.model;

import com.garvolio.oops.messagecenter.pojo.MsgInfo;

/**
 * One conversation row of the message center: the source and its latest message.
 */
public class Message {
    public int stype;
    public int sid;
    public String sname;
    public String simg;
    public int create_time;
    public MsgInfo msg;
    public int unread_count;
}
