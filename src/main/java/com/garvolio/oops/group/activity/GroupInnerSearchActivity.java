package com.garvolio.oops.group.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.FragmentSwitcher;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.group.fragment.GroupInnerSearchFragment;

public class GroupInnerSearchActivity extends BaseSwipeActivity {

    @Override
    public final void setupFragments() {
        FragmentSwitcher manualCommit = getFragmentSwitcher();
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setFragmentClass(GroupInnerSearchFragment.class);
        // Passes the activity's extras on to GroupInnerSearchFragment, which reads group_id and
        // group_color from them in initData.
        requestFragment.putExtras(getIntent().getExtras(), new ClassLoader[0]);
        manualCommit.replace(R.id.container, requestFragment);
    }
}
