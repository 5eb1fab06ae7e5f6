/*
 * Creates the tabs of the character panel. Every view type inflates the same tab layout into an
 * EmojiTabHolder, so viewType is ignored and a tab's look depends only on the data bound to it
 * later.
 */
package com.garvolio.oops.emoji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.holder.EmojiTabHolder;

/**
 * 字符面板的tab
 */
public final class EmojiTabAdapter extends MultiTypeAdapter {

    public EmojiTabAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View itemView = this.inflater.inflate(R.layout.layout_emobjitab, parent, false);
        return new EmojiTabHolder(itemView);
    }
}
