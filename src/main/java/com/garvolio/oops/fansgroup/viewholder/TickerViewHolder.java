package com.garvolio.oops.fansgroup.viewholder;

import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.fansgroup.FansGroupTickerBanner;
import com.garvolio.oops.fansgroup.model.FansGroupTickerModule;

/**
 * Row 0 of the fans-group list: the auto-scrolling ticker banner.
 */
public final class TickerViewHolder extends BaseViewHolder {
    private final FansGroupTickerBanner banner;

    public TickerViewHolder(View itemView) {
        super(itemView);
        banner = new FansGroupTickerBanner(itemView);
    }

    @Override
    public void bindData(Object data, int position) {
        if (data instanceof FansGroupTickerModule) {
            FansGroupTickerModule module = (FansGroupTickerModule) data;
            // A module built from the last reply replaces the tickers shown before.
            banner.setTickers(module.getModules(), module.isLastCache);
        }
    }
}
