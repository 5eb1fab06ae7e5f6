package com.garvolio.oops.decorate.holder;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;

/**
 * The navigation row of the shop home (headwear and themes). Its labels come from the layout; it
 * has no data.
 */
public final class NavViewHolder extends BaseViewHolder {

    public NavViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(Object data, int position) {
    }
}
