/*
 * A page with a TitleBar and one button, both served by the shared clickListener. The listener
 * tells them apart by view id: the leftImg case closes the page and the btn case asks AppNavigator
 * to add a slide sub-fragment with this fragment as the argument. bindViews and setListeners use
 * views that findViews looks up, so findViews must run first.
 */
package com.garvolio.oops.TestSetting.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;

public class SlideHomeFragment extends BaseSwipeFragment{

    public TitleBar titleBar;
    public Button actionButton;
    @Override
    public final View createView(LayoutInflater layoutInflater,
            ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.slide_list_fragment,viewGroup,false);
    }

    @Override
    public final void bindViews() {
        // The cast requires the host to extend BaseActivity. The title bar background uses the
        // same colour resource as the status bar tint.
        onPreCreate();
        ((BaseActivity)getActivity()).setStatusBarTint(R.color.oops_2);
        titleBar.setTitleBarBgColor(getResources().getColor(R.color.oops_2));
    }

    @Override
    public final void findViews() {
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        titleBar.setTitleText("SlideHomeFragment");
        // The left image gets clickListener directly, while the button below gets it wrapped in
        // DelegatingClickListener.
        titleBar.setLeftImage(R.drawable.global_tab_add,clickListener);
        actionButton = (Button) findViewInFragment(R.id.btn);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void setListeners() {
        actionButton.setOnClickListener(new DelegatingClickListener(clickListener));
    }
    /**
     * This field is set when the fragment is constructed, so it is non-null by the time findViews
     * and setListeners hand it on.
     */
    View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public final void onClick(View v) {
            switch (v.getId())
            {
                case R.id.leftImg:
                    closePage();
                    break;
                case R.id.btn:
                    AppNavigator.addSlideSubFragment(SlideHomeFragment.this);
                    break;
            }
        }
        
    };
}
