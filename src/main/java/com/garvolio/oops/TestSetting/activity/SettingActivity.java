/*
 * Hosts setting fragments and acts as their SettingCallback. When a setting changes, it forwards
 * the text to the FragmentB in the layout, so the two fragments talk only through this activity.
 */
package com.garvolio.oops.TestSetting.activity;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.oops.R;
import com.garvolio.oops.TestSetting.callback.SettingCallback;
import com.garvolio.oops.TestSetting.fragment.FragmentB;

public class SettingActivity extends BaseActivity implements SettingCallback{

    private Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_layout;
    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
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

    @Override
    public void onSettingChanged(String text) {
        // The fragment found under R.id.fragmentb must be a FragmentB for the cast to succeed, and
        // the layout must already be inflated for the lookup to find it.
        FragmentB settingFragmentB = (FragmentB) getSupportFragmentManager().findFragmentById(R.id.fragmentb);
        settingFragmentB.setText(text);
    }
}
