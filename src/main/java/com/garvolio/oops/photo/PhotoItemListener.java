package com.garvolio.oops.photo;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;

public interface PhotoItemListener {
    /**
     * Callback for when an item has been selected.
     */
    void onItemClick(BaseViewHolder holder, int position);
}
