/*
 * Holds a placeholder row view; bindData ignores its arguments, so the row shows only its layout.
 */
package com.garvolio.oops.postandnews.viewholder;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;

/**
 * 占位
 */
public final class PlaceholderHolder extends BaseViewHolder {

    public PlaceholderHolder(View view) {
        super(view);
    }

    @Override
    public void bindData(Object data, int position) {
    }

}
