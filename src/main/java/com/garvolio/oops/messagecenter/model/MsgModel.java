package com.garvolio.oops.messagecenter.model;

import com.garvolio.infrastructure.voice.VoicePlayHelper;

/**
 * Entity mapped to table "MSG_MODEL": one chat message, received or sent.
 */
public class MsgModel {

    private Long id;
    private int stype;
    private int sid;
    private String sname;
    private String simage;
    private boolean shield;
    /** message body as JSON text */
    private String msg;
    private int create_time;
    private boolean is_receiver;
    private boolean unread;

    // not stored: state of the chat row showing this message
    public String localVoice;
    public boolean sending;
    public boolean failed;
    public boolean playing;
    public int index;
    public VoicePlayHelper playHelper;

    public MsgModel() {
    }

    public MsgModel(Long id, int stype, int sid, String sname, String simage, boolean shield, String msg, int create_time, boolean is_receiver, boolean unread) {
        this.id = id;
        this.stype = stype;
        this.sid = sid;
        this.sname = sname;
        this.simage = simage;
        this.shield = shield;
        this.msg = msg;
        this.create_time = create_time;
        this.is_receiver = is_receiver;
        this.unread = unread;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getSimage() {
        return simage;
    }

    public void setSimage(String simage) {
        this.simage = simage;
    }

    public boolean getShield() {
        return shield;
    }

    public void setShield(boolean shield) {
        this.shield = shield;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public boolean getIs_receiver() {
        return is_receiver;
    }

    public void setIs_receiver(boolean is_receiver) {
        this.is_receiver = is_receiver;
    }

    public boolean getUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
