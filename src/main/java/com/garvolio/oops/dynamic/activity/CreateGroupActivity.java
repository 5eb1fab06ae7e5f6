/*
 * Hosts the group-creation screen by wrapping CreateGroupFragment in a RequestFragment. The
 * fragment receives the launching intent's extras and is added into the container view of the
 * common slide layout returned by getLayoutId().
 */
package com.garvolio.oops.dynamic.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.dynamic.fragment.CreateGroupFragment;

public class CreateGroupActivity extends BaseSwipeActivity {

    @Override
    public final void setupFragment() {
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(CreateGroupFragment.class);
        requestFragment.setExtras(getIntent().getExtras());
        getMaster().addFragment(R.id.container, requestFragment, false);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.common_slide_home_activity;
    }

}
