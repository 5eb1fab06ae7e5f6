/*
 * Hosts GroupInnerSearchFragment in the R.id.container slot, using a RequestFragment that carries
 * this activity's Intent extras.
 */
package com.garvolio.oops.group.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.group.fragment.GroupInnerSearchFragment;

public class GroupInnerSearchActivity extends BaseSwipeActivity {

    @Override
    public final void setupContent() {
        // The controller returned by getMaster is the one that adds the fragment request below.
        ControlCenter manualCommit = getMaster();
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(GroupInnerSearchFragment.class);
        // The launching Intent's extras go through as they are, along with an empty class-loader
        // array.
        requestFragment.setExtras(getIntent().getExtras(), new ClassLoader[0]);
        manualCommit.addFragment(R.id.container, requestFragment);

    }
}
