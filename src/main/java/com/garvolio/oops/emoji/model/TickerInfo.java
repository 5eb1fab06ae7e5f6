/*
 * One ticker entry from JSON: an id and the image URL from image_url.
 */
package com.garvolio.oops.emoji.model;

import com.alibaba.fastjson.annotation.JSONField;

public class TickerInfo {

    public int id;

    @JSONField(name = "image_url")
    public String imageUrl;
}
