/*
 * Holds an advert response parsed by fastjson: a title, a link and an image URL, with code and msg
 * exposed through ResponseStatus.
 */
package com.garvolio.oops.poster.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.infrastructure.errors.ResponseStatus;
import com.garvolio.oops.common.pojo.Resp;

public class Advert extends Resp implements ResponseStatus {
    public int code;
    public String msg;
    public String title;//广告标题
    public String link;//广告链接地址

    /**
     * Maps the JSON key img_url onto imgUrl.
     */
    @JSONField(name = "img_url")
    public String imgUrl;

    @Override
    public int responseCode() {
        return code;
    }

    @Override
    public String responseMessage() {
        return msg;
    }
}
