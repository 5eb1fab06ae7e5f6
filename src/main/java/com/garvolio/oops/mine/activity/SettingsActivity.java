/*
 * Activity that hosts SettingFragment in its container view. It builds the RequestFragment with
 * the no-argument constructor and then names the class through setClassName, rather than passing
 * the class to the constructor.
 */
package com.garvolio.oops.mine.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.mine.fragment.SettingFragment;

public class SettingsActivity extends BaseSwipeActivity {

    @Override
    public final void initView() {
        ControlCenter controlCenter = super.getMaster();
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(SettingFragment.class);
        controlCenter.addFragment(R.id.container, requestFragment);
    }
}
