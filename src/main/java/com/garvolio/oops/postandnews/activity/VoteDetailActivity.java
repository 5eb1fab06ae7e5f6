/*
 * Hosts VoteDetailFragment as the root page. initFragment wraps that class and the launching
 * intent's extras in a RequestFragment, then adds it to R.id.container through the ControlCenter
 * returned by getMaster.
 */
package com.garvolio.oops.postandnews.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.fragment.VoteDetailFragment;

/**
 * 投票
 */
public class VoteDetailActivity extends BaseSwipeActivity {

    @Override
    public final void initFragment() {
        ControlCenter master = getMaster();
        RequestFragment root = new RequestFragment();
        root.setClassName(VoteDetailFragment.class);
        root.setExtras(getIntent().getExtras(), /* empty */ new ClassLoader[0]);
        master.addFragment(R.id.container, root);
    }
}
