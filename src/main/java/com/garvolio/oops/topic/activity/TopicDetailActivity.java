/*
 * Opens the topic detail screen by placing TopicDetailFragment in R.id.container through the
 * control center. Unlike HotTopicActivity, it forwards the launching intent's extras, so whatever
 * arguments the launcher put on the intent reach the fragment unchanged.
 */
package com.garvolio.oops.topic.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.topic.fragment.TopicDetailFragment;

/**
 *
 *   进入话题详情的activity
 *
 *
 */
public class TopicDetailActivity extends BaseSwipeActivity {

    @Override
    public final void setupContent() {
        ControlCenter controlCenter = getMaster();
        RequestFragment requestFragment =  new RequestFragment();
        requestFragment.setClassName(TopicDetailFragment.class);
        requestFragment.setExtras(getIntent().getExtras());
        controlCenter.addFragment(R.id.container, requestFragment);
    }

}
