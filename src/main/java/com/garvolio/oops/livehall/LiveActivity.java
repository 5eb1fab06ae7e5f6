/*
 * When the swipe page is entered, puts a RequestFragment wrapping LiveFragment into the container
 * view through the swipe master.
 */
package com.garvolio.oops.livehall;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.livehall.fragment.LiveFragment;

public class LiveActivity extends BaseSwipeActivity {

    @Override public final void onSwipeEnter() {
        getMaster().addFragment(R.id.container, new RequestFragment(LiveFragment.class));
    }
}
