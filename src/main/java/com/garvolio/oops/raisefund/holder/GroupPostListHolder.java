/*
 * Variant of the group-post project row used inside a fragment. Content taps always open the
 * project detail, whatever the inherited viewMode says. Contributor taps open the contribution
 * record inside the fragment given through setFragment.
 */
package com.garvolio.oops.raisefund.holder;

import android.app.Activity;
import android.view.View;

import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;

/**
 * 群贴众筹条目，点击贡献者时在所属 Fragment 中打开贡献记录
 */
public final class GroupPostListHolder extends GroupPostHolder implements View.OnClickListener {

    protected BaseFragment fragment;

    /**
     * Must be called before the user taps the contributor strip. Otherwise the record fragment is
     * requested with whatever value fragment holds, null by default.
     */
    public final void setFragment(BaseFragment f) {
        this.fragment = f;
    }

    public GroupPostListHolder(View itemView) {
        super(itemView);
        // Replaces the listeners the parent constructor set on the same two views. Taps reach this
        // class's onClick.
        contentView.setOnClickListener(new DelegatingClickListener(this));
        contributorsView.setOnClickListener(new DelegatingClickListener(this));

    }

    @Override
    public final void bindData(Object data, int position) {
        super.bindData(data, position);
    }

    @Override
    public final void onClick(View v) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            AppNavigator.openLogin((Activity) v.getContext());
            return;
        }
        switch (v.getId()) {
            case R.id.raise_container:
                AppNavigator.openRaiseFundDetail(v.getContext(), raiseId);
                break;
            case R.id.contributors:
                // Passes raiserUid along with raiseId, both stored by the inherited bindData.
                AppNavigator.addRecordContributeFragment(this.fragment, raiseId,raiserUid);
                break;
        }
    }
}
