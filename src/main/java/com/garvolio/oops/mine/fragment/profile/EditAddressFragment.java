/*
 * Shows an address-editing page with a cancel-style title bar whose confirm button only closes the
 * page; this code neither reads nor saves any address data.
 */
package com.garvolio.oops.mine.fragment.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.oops.R;

/**
 * 编辑地址页面
 */
public class EditAddressFragment extends BaseSwipeFragment implements View.OnClickListener {

    /**
     * 标题栏
     */
    private CancelTitleBar cancelTitleBar;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.mine_profile_edit_address_fragment, container, false);
    }

    @Override
    public final void bindViews() {

    }

    @Override
    public final void onLoadingStart() {
        // Looked up first because onLoadingShow and onLoadingHide both use this title bar.
        cancelTitleBar = (CancelTitleBar) findViewInFragment(R.id.titleCancelBar);
    }

    @Override
    public final void onLoadingShow() {
        cancelTitleBar.setCancelText(AppRuntime.getResString(R.string.mine_edit_cancel));
        cancelTitleBar.setTitleText(AppRuntime.getResString(R.string.mine_edit_address_title).concat("WAP"));
    }

    @Override
    public final void onLoadingHide() {
        // Makes this fragment the confirm button's listener; onClick closes the page for
        // R.id.confirm and ignores every other id.
        cancelTitleBar.setConfirmButton(AppRuntime.getResString(R.string.mine_edit_save), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Nothing is stored before the page closes.
            case R.id.confirm:
                closePage();
                break;
        }
    }
}
