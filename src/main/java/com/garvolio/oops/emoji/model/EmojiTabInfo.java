/*
 * Holds the package id, name, item count and selection flag that concrete tabs use to answer
 * EmojiTab.
 */
package com.garvolio.oops.emoji.model;

public abstract class EmojiTabInfo implements EmojiTab{
    public int emojiPackageId;

    public String emojiPackageName;

    public int emojiPackageSize;

    public boolean isTabSelected;
}
