/*
 * Shows a success page after a cash withdrawal request, and leaves subclasses to decide in
 * onSucceed what happens before leaving. The views are found at loading start. The back button is
 * wired at loading hide through DelegatingClickListener. A click runs onSucceed and then navigates
 * back.
 */
package com.garvolio.oops.raisefund.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import android.widget.Button;

public abstract class CashFetchSucceedFragment extends BaseSwipeFragment implements View.OnClickListener {

    private TitleBar titleBar;
    private Button backButton;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_cash_succeed_layout, container, false);
    }

    @Override
    public final void onLoadingStart() {
        // Both views must be found here, before onLoadingShow and onLoadingHide use them.
        backButton = (Button) findViewInFragment(R.id.btn_back);
        titleBar = (TitleBar) findViewInFragment(R.id.title_bar);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setTitleText("申请完成");
    }

    @Override
    public final void onLoadingHide() {
        backButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindViews() {

    }

    @Override
    public void onClick(View v) {
        // onSucceed runs before the back navigation, so the subclass's work happens while this
        // page is still current.
        onSucceed();

        setTabIndex(ControlCenter.Action.BACK);

    }

    public abstract void onSucceed() ;
}
