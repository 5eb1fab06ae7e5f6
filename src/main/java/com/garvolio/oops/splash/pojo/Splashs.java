/*
 * Response holding the splash entries plus the header background image URL, read from the JSON key
 * down_fresh_url.
 */
package com.garvolio.oops.splash.pojo;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class Splashs extends Resp {

    public List<Splash> splashes;
    @JSONField(name = "down_fresh_url")
    public String ptrHeaderBgImg;

}
