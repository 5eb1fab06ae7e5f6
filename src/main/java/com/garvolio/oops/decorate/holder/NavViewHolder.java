package com.garvolio.oops.decorate.holder;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;

/**
 * The navigation row of the shop home: its two labels (from the layout) open the headwear shop
 * and the theme shop through the shop's listener. It has no data.
 */
public final class NavViewHolder extends BaseViewHolder {

    public NavViewHolder(View itemView, View.OnClickListener navListener) {
        super(itemView);
        itemView.findViewById(R.id.navHeadwear).setOnClickListener(navListener);
        itemView.findViewById(R.id.navTheme).setOnClickListener(navListener);
    }

    @Override
    public void bindData(Object data, int position) {
    }
}
