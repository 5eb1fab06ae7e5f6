package com.garvolio.oops.emoji.model;

/**
 * 单个表情的基本属性
 */
public class SmallEmojiInfo extends BaseEmojiInfo {

    // resource id
    public int resId;
}
