package com.garvolio.oops.group.post;

import android.view.View;

import com.garvolio.oops.common.AppNavigator;

/**
 * A user that someone invited: no count, and a tap opens the user's studio.
 */
public final class InviteUserHolder extends InviteHolderBase {

    public InviteUserHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(Object data, int position) {
        super.bindData(data, position);
        countText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (invite != null) {
            AppNavigator.openMineStudio(itemView.getContext(), invite.uid);
        }
    }
}
