package com.garvolio.infrastructure.ui;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;

public interface OnItemClickListener {

    /**
     * Called from BaseViewHolder, after its 500 ms click debounce.
     */
    void onItemClick2(BaseViewHolder holder, int position);
}
