/*
 * A row that carries no data; a tap goes through DelegatingClickListener and opens the search
 * screen through AppNavigator.
 */
package com.garvolio.oops.fansgroup.viewholder;

import android.app.Activity;
import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.common.AppNavigator;

/**
 * "加入更多粉丝团" row: opens the search to find more groups.
 */
public final class JoinGroupViewHolder extends BaseViewHolder {

    public JoinGroupViewHolder(final View itemView) {
        super(itemView);
        itemView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search opens only when the row's context is an Activity, since openSearch
                // takes one; in any other context a tap does nothing.
                if (itemView.getContext() instanceof Activity) {
                    AppNavigator.openSearch((Activity) itemView.getContext());
                }
            }
        }));
    }

    @Override
    public void bindData(Object data, int position) {
    }
}
