/*
 * Fills a ticker banner from a list of items the first time the holder is bound to a list.
 */
package com.garvolio.oops.emoji.holder;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.emoji.ui.TickerBannerController;

import java.util.List;

/**
 * 广告
 */
public final class EmojiTabListHolder extends BaseViewHolder {
    private TickerBannerController tabList;
    /**
     * Set after the first list is passed, so later binds of this holder are ignored, even with a
     * different list.
     */
    private boolean loaded = false;

    public EmojiTabListHolder(View itemView) {
        super(itemView);
        // The controller works on the item view this holder was created with.
        tabList = new TickerBannerController(itemView);
    }

    @Override
    public void bindData(Object data, int position) {
        if (data == null) return;
        if (data instanceof List && !loaded) {
            List list = (List) data;
            tabList.setTickers(list);
            loaded = true;
        }
    }
}
