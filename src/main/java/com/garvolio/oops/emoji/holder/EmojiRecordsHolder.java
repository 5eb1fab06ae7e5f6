/*
 * Shows a fixed purchase records entry that carries no data. Tapping it opens the emoji list
 * screen.
 */
package com.garvolio.oops.emoji.holder;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.common.AppNavigator;

/**
 * 购买记录
 */
public final class EmojiRecordsHolder extends BaseViewHolder {

    public EmojiRecordsHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Takes the context from the item view, so the holder stores no context of its
                // own.
                AppNavigator.openEmojiList(EmojiRecordsHolder.this.itemView.getContext());
            }
        });
    }

    /**
     * Nothing to bind, because the click listener set once in the constructor is all this row
     * needs.
     */
    @Override
    public void bindData(Object data, int position) {

    }
}
