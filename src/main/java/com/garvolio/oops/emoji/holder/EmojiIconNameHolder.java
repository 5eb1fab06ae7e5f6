package com.garvolio.oops.emoji.holder;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 大动态表情ViewHolder
 */
public final class EmojiIconNameHolder {
    public SimpleDraweeView icon;
    public TextView name;
}
