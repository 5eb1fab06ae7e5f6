/*
 * Builds view holders for a list with two row kinds. View type 1 inflates the ticker layout into
 * an EmojiTabListHolder, and view type 2 inflates the package item layout into an
 * EmojiPackageHolder.
 */
package com.garvolio.oops.emoji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.holder.EmojiPackageHolder;
import com.garvolio.oops.emoji.holder.EmojiTabListHolder;

/**
 * 列表 adapter
 */
public final class EmojiMixedAdapter extends MultiTypeAdapter {

    public EmojiMixedAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        // Any view type other than 1 or 2 falls through the switch and returns null, so items must
        // report only these two types.
        switch (viewType) {
            case 1:
                final View itemView = this.inflater.inflate(R.layout.emoji_ticker, parent, false);
                holder = new EmojiTabListHolder(itemView);
                break;
            case 2:
                final View item = this.inflater.inflate(R.layout.emoji_package_item, parent, false);
                holder = new EmojiPackageHolder(item);
                break;
        }

        return holder;
    }
}
