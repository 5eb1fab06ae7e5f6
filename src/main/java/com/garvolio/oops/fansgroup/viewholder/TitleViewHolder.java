/*
 * Shows a section title: bindData puts a String into the txtTitle view.
 */
package com.garvolio.oops.fansgroup.viewholder;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;

/**
 * A section title of the fans-group list.
 */
public final class TitleViewHolder extends BaseViewHolder {
    private final TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.txtTitle);
    }

    @Override
    public void bindData(Object data, int position) {
        // Non-String data, including null, is ignored, so a reused row keeps whatever title it
        // showed before.
        if (data instanceof String) {
            titleView.setText((String) data);
        }
    }
}
