/*
 * Placeholder row holder that only wraps the given view; binding does nothing, so the row shows
 * just what its layout defines.
 */
package com.garvolio.oops.topic.adapter;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;

/**
 *
 *
 * 空的 holder
 *
 */
public final class EmptyHolder extends BaseViewHolder {


    public EmptyHolder(View view) {
        super(view);
    }

    @Override
    public final void bindData(Object model, int position) {
    }
}
