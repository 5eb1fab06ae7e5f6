/*
 * Shows AllCommentsFragment in this activity's container: initFragment wraps the fragment class
 * and the launching intent's extras in a RequestFragment and hands it to the ControlCenter.
 */
package com.garvolio.oops.postandnews.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.fragment.AllCommentsFragment;

public class GenListMoreActivity extends BaseSwipeActivity {
    @Override public final void initFragment() {
        ControlCenter controller = getMaster();
        RequestFragment fragment = new RequestFragment();
        fragment.setClassName(AllCommentsFragment.class);
        // The extras are forwarded as they are, so the fragment reads the keys this activity was
        // started with.
        fragment.setExtras(getIntent().getExtras());
        controller.addFragment(R.id.container, fragment);
    }

}
