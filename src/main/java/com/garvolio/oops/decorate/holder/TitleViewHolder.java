package com.garvolio.oops.decorate.holder;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;

/**
 * The title row of a shop module; its data is the module name.
 */
public final class TitleViewHolder extends BaseViewHolder {

    private final TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.moduleTitle);
    }

    @Override
    public void bindData(Object data, int position) {
        titleView.setText(data == null ? "" : String.valueOf(data));
    }
}
