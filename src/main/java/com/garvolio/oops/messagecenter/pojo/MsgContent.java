/*
 * Display content of a message (title, description, image, link, media duration and a format
 * string), held as public fields with no behavior beyond Resp.
 */
package com.garvolio.oops.messagecenter.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class MsgContent extends Resp {
    /**
     * 消息内容标题
     */
    public String title;
    /**
     * 消息内容说明
     */
    public String desc;
    /**
     * 消息图片
     */
    public String img;
    /**
     * 对应内容的链接
     */
    public String link;
    /**
     * 多媒体时长
     */
    public int duration;
    /**
     * 消息展示格式
     */
    public String format;
}
