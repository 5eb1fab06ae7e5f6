/*
 * Holds a blank row view; bindData ignores its arguments, so the row shows only what its layout
 * defines.
 */
package com.garvolio.oops.postandnews.viewholder;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;

/**
 * 空白行
 */
public final class EmptyHolder extends BaseViewHolder {

    public EmptyHolder(View view) {
        super(view);
    }

    @Override
    public void bindData(Object data, int position) {
    }

}
