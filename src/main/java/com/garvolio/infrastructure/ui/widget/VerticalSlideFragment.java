/*
 * Abstract base for pages that slide in vertically on a transparent master fragment theme. It
 * inflates the layout from getLayoutRes, turns off the base fragment's animation once the activity
 * exists, and defaults to the SCALE transition. Subclasses change the layout or the transition by
 * overriding those two methods.
 */
package com.garvolio.infrastructure.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.annotation.Priority;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.PageTransitions;
import com.garvolio.oops.R;

@Priority(theme = R.style.AppTheme_MasterFragment_Transparent)
public abstract class VerticalSlideFragment extends BaseSwipeFragment {


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the parent's setup so its animation setting is not overridden.
        disableAnimation();
    }

    @Override
    public final void setTabIndex(int tabIndex) {
        super.setTabIndex(tabIndex);
    }

    @Override
    public PageTransition getCallbacks() {
        return PageTransitions.SCALE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Subclasses override this to supply their own layout to createView.
     */
    public int getLayoutRes() {
        return R.layout.vertical_slide_animator_fragment;
    }
}
