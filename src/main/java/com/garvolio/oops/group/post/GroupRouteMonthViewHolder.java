/*
 * Displays a month heading in the itinerary list; the bound data is the heading string itself.
 */
package com.garvolio.oops.group.post;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;

/**
 * 行程月份项,根据行程的日期分的，所以数据本身就是String
 *
 */
public final class GroupRouteMonthViewHolder extends BaseViewHolder {

    private TextView monthText;

    public GroupRouteMonthViewHolder(View itemView) {
        super(itemView);
        this.monthText = (TextView) itemView.findViewById(R.id.txtRouteMonth);
    }

    @Override
    public final void bindData(Object data, int position) {
        if (data != null) {
            // Any non-null data must be a String, or the cast throws ClassCastException. Blank
            // text is shown as empty, and null data leaves the label unchanged.
            String text = (String) data;
            if (StringUtils.isBlank(text)) {
                text = "";
            }
            this.monthText.setText(text);
        }
    }
}
