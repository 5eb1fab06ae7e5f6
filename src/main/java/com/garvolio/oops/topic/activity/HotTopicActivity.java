/*
 * Hosts HotTopicAndPostFragment inside a swipeable page: setupContent builds a fragment request
 * naming only that class and adds it to R.id.container through the control center. No intent
 * extras are forwarded, so the fragment starts without arguments from the launching intent.
 */
package com.garvolio.oops.topic.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.topic.fragment.HotTopicAndPostFragment;

/**
 * 热门话题
 */
public class HotTopicActivity extends BaseSwipeActivity {

    @Override
    public final void setupContent() {
        ControlCenter controlCenter = getMaster();
        RequestFragment requestFragment =  new RequestFragment();
        requestFragment.setClassName(HotTopicAndPostFragment.class);
        controlCenter.addFragment(R.id.container, requestFragment);
    }

}
