/*
 * Adds the animated image URL, read from JSON field gif_url.
 */
package com.garvolio.oops.emoji.model;

import com.alibaba.fastjson.annotation.JSONField;

public class EmojiInfo extends BaseEmojiInfo {

    @JSONField(name = "gif_url")
    public String gifUrl;
}
