/*
 * A sub-page with a TitleBar and two buttons, handled by the fragment's own onClick. The title
 * comes from the delegate's request when one with a title exists, otherwise a default is used.
 * getCallbacks supplies PageTransitions.BACKGROUND_SLIDE as the page's transition. A click on the
 * left image closes the page, and the first button asks AppNavigator to add a vertical slide
 * fragment.
 */
package com.garvolio.oops.TestSetting.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.PageTransitions;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;

public class SlideSubFragment extends BaseSwipeFragment implements
        View.OnClickListener {

    private TitleBar titleBar;
    private Button firstButton;
    private Button secondButton;

    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.slide_sub_fragment, viewGroup,
                false);
    }

    @Override
    public final void findViews() {
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        firstButton = (Button) findViewInFragment(R.id.btn);
        secondButton = (Button) findViewInFragment(R.id.btn1);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void bindViews() {
        ((BaseActivity)getActivity()).setStatusBarTint(R.color.oops_2);
        titleBar.setTitleBarBgColor(getResources().getColor(
                R.color.oops_2));
        titleBar.setLeftImage(R.drawable.global_tab_add, this);
        // Both the request and its title are checked, so a missing request and a request without a
        // title both fall back to the default text.
        if (delegate.getRequest() != null && delegate.getRequest().title != null) {
            titleBar.setTitleText(delegate.getRequest().title);
        }else{
            titleBar.setTitleText("SlideSubFragment");
        }
    }

    @Override
    public final void setListeners() {
        firstButton.setOnClickListener(new DelegatingClickListener(this));
        secondButton.setOnClickListener(new DelegatingClickListener(this));
    }
    
    @Override
    public final PageTransition getCallbacks()
    {
        return PageTransitions.BACKGROUND_SLIDE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImg:
                closePage();
                break;
            case R.id.btn:
                AppNavigator.addVerticalSlideFragment(this);
                break;
        }
    }
}
