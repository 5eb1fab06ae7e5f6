/*
 * Activity that only inflates its layout through BaseActivity. initViews, onShow and onHide do
 * nothing, and fragment lookups go to the support fragment manager.
 */
package com.garvolio.oops.TestSetting.activity;

import android.support.v4.app.FragmentManager;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.oops.R;

public class CustomWigetActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_wiget;
    }

    @Override
    public void initViews() {

    }

    @Override
    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }
}
