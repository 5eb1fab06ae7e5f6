/*
 * Hosts CreatePostFragment in the single frame layout given by getLayoutId, using the support
 * fragment manager. It also turns off the swipe gesture each time the activity starts.
 */
package com.garvolio.oops.postandnews.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.fragment.CreatePostFragment;

public class CreatePostActivity extends BaseSwipeActivity {

    @Override
    protected final int getLayoutId() {
        return R.layout.common_only_framelayout_activity;
    }

    @Override
    public final FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    /**
     * The container id R.id.frame_layout must exist in common_only_framelayout_activity, the
     * layout this class supplies. The launching intent's extras are passed to the fragment
     * unchanged.
     */
    @Override
    public final void initFragment() {
        ControlCenter master = getMaster();
        RequestFragment root = new RequestFragment();
        root.setClassName(CreatePostFragment.class);
        root.setExtras(getIntent().getExtras(), /* empty */ new ClassLoader[0]);
        master.addFragment(R.id.frame_layout, root);
    }

    @Override
    public final void onSwipeEnable() {
    }

    @Override
    public final void onSwipeDisable() {

    }

    /**
     * Runs on every start, including a return from another activity, so the gesture is disabled
     * again after super.onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setGestureEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
