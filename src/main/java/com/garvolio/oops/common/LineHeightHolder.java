/*
 * Holds a list row used as a spacer, setting the height of its layLine view from the bound data.
 */
package com.garvolio.oops.common;

import android.view.View;
import android.widget.LinearLayout;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;

/**
 * 空行，指定高度
 */
public final class LineHeightHolder extends BaseViewHolder {

    private View lineView;

    public LineHeightHolder(View itemView) {
        super(itemView);

        lineView = itemView.findViewById(R.id.layLine);
    }

    @Override
    public final void bindData(Object data, int pos) {
        // Only Integer data changes the height, taken in pixels and written into the layLine
        // view's params, which must be LinearLayout params for the cast to succeed. Any other data
        // leaves the previous height in place.
        if (data instanceof Integer) {
            Integer borderHeight = (Integer) data;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
            layoutParams.height = borderHeight;
        }
    }
}
