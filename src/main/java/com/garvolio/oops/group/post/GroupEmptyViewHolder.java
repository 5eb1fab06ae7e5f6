/*
 * Placeholder row holder whose bindData ignores both its data and its position, so the row shows
 * only what its layout contains.
 */
package com.garvolio.oops.group.post;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;

/**
 * 占位ViewHolder
 *
 */
public final class GroupEmptyViewHolder extends BaseViewHolder {

    public GroupEmptyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(Object data, int position) {

    }
}
