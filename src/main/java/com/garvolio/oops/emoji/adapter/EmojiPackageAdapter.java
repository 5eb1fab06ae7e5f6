/*
 * Builds view holders for the local package list. View type 0 gives a package row bound through
 * EmojiMinePackageHolder, and view type 1 gives the purchase records entry.
 */
package com.garvolio.oops.emoji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.oops.R;
import com.garvolio.oops.emoji.holder.EmojiMinePackageHolder;
import com.garvolio.oops.emoji.holder.EmojiRecordsHolder;

/**
 * 本地列表 adapter
 */
public final class EmojiPackageAdapter extends MultiTypeAdapter {

    public EmojiPackageAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        // Types other than 0 and 1 leave holder null, and that null is returned.
        switch (viewType) {
            case 0:
                final View item = this.inflater.inflate(R.layout.emoji_package_item, parent, false);
                // The adapter passes itself in, so each package holder keeps a reference back to
                // it.
                holder = new EmojiMinePackageHolder(item, this);
                break;
            case 1:
                final View view = this.inflater.inflate(R.layout.emoji_purchase_records, parent, false);
                holder = new EmojiRecordsHolder(view);
                break;
        }

        return holder;
    }
}
