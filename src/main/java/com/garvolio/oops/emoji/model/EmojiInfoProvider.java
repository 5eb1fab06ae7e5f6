/*
 * Lets callers get an emoji record of a BaseEmojiInfo subtype through one method.
 */
package com.garvolio.oops.emoji.model;

public interface EmojiInfoProvider<T extends BaseEmojiInfo> {

    T getEmojiInfo();
}
