/*
 * Full-screen dialog page base with a transparent theme that slides in vertically and reports taps
 * on its background.
 */
package com.garvolio.infrastructure.ui.base;

import android.os.Bundle;
import android.view.View;

import com.garvolio.infrastructure.ui.annotation.Priority;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.SlideVerticalTransition;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;

/**
 * Dialog。
 */
@Priority(theme = R.style.AppTheme_MasterFragment_Transparent)
public abstract class FullDialogFragment extends BaseFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only clicks that no child view consumes reach the root view, and each one sets the tab
        // index to the outside-click code.
        view.setOnClickListener(new DelegatingClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                setTabIndex(ControlCenter.Codes.OUTSIDE_CLICK);
            }
        }));
    }

    @Override
    public final PageTransition getCallbacks() {
        // A new transition object is created on each call; final so subclasses cannot change it.
        return new SlideVerticalTransition();
    }
}
