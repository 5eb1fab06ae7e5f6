/*
 * Gives a blank row its height: bindData writes an Integer into the row's existing layout params.
 */
package com.garvolio.oops.fansgroup.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;

/**
 * A blank spacer; its data is its height in pixels.
 */
public final class DividerViewHolder extends BaseViewHolder {

    public DividerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(Object data, int position) {
        // Any other data, including null, leaves the earlier height in place; the row must already
        // have layout params, as they are changed in place.
        if (data instanceof Integer) {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.height = (Integer) data;
            // Setting the params again makes the view lay out anew, so the new height takes
            // effect.
            itemView.setLayoutParams(lp);
        }
    }
}
