/*
 * Pairs an emoji record with its package id, package name and position inside that package, and
 * exposes the record through EmojiInfoProvider.
 */
package com.garvolio.oops.emoji.model;

public class EmojiInfoWrapper<T extends BaseEmojiInfo> implements EmojiInfoProvider {

    public int emojiPackageId;

    public String emojiPackageName;

    public int index;

    public T emojiInfo;

    @Override
    public T getEmojiInfo() {
        return emojiInfo;
    }

}
