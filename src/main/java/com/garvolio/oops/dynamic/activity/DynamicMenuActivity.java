/*
 * Shows CreateGroupFragment inside a plain frame-layout activity. setupFragment wraps the fragment
 * in a RequestFragment, forwards the launching intent's extras and adds it to frame_layout. The
 * support-library fragment manager is supplied as the compat manager. Listener and data setup are
 * left empty, so the fragment does all the work.
 */
package com.garvolio.oops.dynamic.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.dynamic.fragment.CreateGroupFragment;

public class DynamicMenuActivity extends BaseSwipeActivity {

    @Override
    protected final int getLayoutId() {
        return R.layout.common_only_framelayout_activity;
    }

    @Override
    public final FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    @Override
    public final void setupFragment() {
        RequestFragment fragment = new RequestFragment();
        fragment.setClassName(CreateGroupFragment.class);
        fragment.setExtras(getIntent().getExtras());
        // Unlike CreateGroupActivity, the fragment goes into frame_layout, the view id used with
        // this activity's own layout, common_only_framelayout_activity.
        getMaster().addFragment(R.id.frame_layout, fragment, false);
    }

    @Override
    public final void initListeners() {
    }

    @Override
    public final void initData(Bundle savedInstanceState) {


    }
}
