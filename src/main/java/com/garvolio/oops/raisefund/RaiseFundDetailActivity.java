/*
 * Hosts RaiseFundDetailFragment: initContent wraps the fragment class in a RequestFragment, passes
 * on the launching intent's extras and adds it to the container view.
 */
package com.garvolio.oops.raisefund;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.raisefund.fragment.RaiseFundDetailFragment;

public class RaiseFundDetailActivity extends BaseSwipeActivity {

    @Override
    public final void initContent() {
        ControlCenter controlCenter = getMaster();
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(RaiseFundDetailFragment.class);
        // The intent's extras are handed to the fragment, so callers pass its arguments in the
        // launching intent.
        requestFragment.setExtras(getIntent().getExtras(), new ClassLoader[0]);
        controlCenter.addFragment(R.id.container,requestFragment);
    }

}
