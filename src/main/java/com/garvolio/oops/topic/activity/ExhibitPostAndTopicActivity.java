/*
 * Picks which fragment fills this swipeable page from the boolean intent extra "is_my" and adds it
 * to R.id.container through the control center. When the extra is true it requests
 * ExhibitPostAndTopicFragment. Otherwise it requests MyPostFragment, and that includes the case
 * where the extra is absent, because the default is false. The launching intent's extras are then
 * handed to the chosen fragment request.
 */
package com.garvolio.oops.topic.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.mine.fragment.MyPostFragment;
import com.garvolio.oops.topic.fragment.ExhibitPostAndTopicFragment;

/**
 * 根据 is_my 打开对应 fragment 的activity
 */
public class ExhibitPostAndTopicActivity extends BaseSwipeActivity {

    @Override
    public final void setupContent() {

        boolean isMy = getIntent().getBooleanExtra("is_my", false);

        ControlCenter controlCenter = getMaster();

        RequestFragment requestFragment = null;
        if (isMy) {
            requestFragment = new RequestFragment(ExhibitPostAndTopicFragment.class);
        } else {
            requestFragment = new RequestFragment(MyPostFragment.class);
        }

        if (getIntent() != null) {
            requestFragment.setExtras(getIntent().getExtras(), ExhibitPostAndTopicActivity.class.getClassLoader());
        }

        controlCenter.addFragment(R.id.container, requestFragment);
    }

}
