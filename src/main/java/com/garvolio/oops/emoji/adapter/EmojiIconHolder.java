/*
 * Holds the single icon view that a small emoji row binds its image to.
 */
package com.garvolio.oops.emoji.adapter;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 小表情ViewHolder
 */
public final class EmojiIconHolder {
    public SimpleDraweeView icon;
}
