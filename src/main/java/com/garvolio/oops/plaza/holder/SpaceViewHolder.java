package com.garvolio.oops.plaza.holder;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;

/**
 * A blank row that only takes up its view's space between list rows.
 */
public final class SpaceViewHolder extends BaseViewHolder {

    public SpaceViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(Object data, int position) {
    }
}
