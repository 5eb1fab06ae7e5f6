/*
 * Describes one message entry: its source (type, id, name, avatar path and a shield flag), its
 * time and a nested MsgInfo body. Every field is private and exposed through plain getters and
 * setters. The getters return fields as stored, with no checks or defaults, so msg stays null
 * until setMsg is called. Like the other message types it extends Resp.
 */
package com.garvolio.oops.messagecenter.pojo;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 消息实体
 */
public class Msg extends Resp {
    //消息id
    private String mid;

    //消息来源类型
    private int stype;

    //消息来源id
    private int sid;

    //来源名称
    private String sname;

    //来源头像路径
    private String simg;

    //是否屏蔽此消息源
    private boolean shield;

    //消息时间
    private int create_time;

    //消息实体
    private MsgInfo msg;

    /**
     * The id is kept as a String here, while the nested MsgInfo holds its own id as a long.
     */
    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getSimg() {
        return simg;
    }

    public void setSimg(String simg) {
        this.simg = simg;
    }

    public boolean isShield() {
        return shield;
    }

    public void setShield(boolean shield) {
        this.shield = shield;
    }

    /**
     * The accessor keeps the field's underscore form, and the int can hold values up to
     * 2147483647.
     */
    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public MsgInfo getMsg() {
        return msg;
    }

    public void setMsg(MsgInfo msg) {
        this.msg = msg;
    }
}
