/*
 * Activity that inflates a recycler layout through BaseActivity and keeps only a reference to its
 * toolbar. Fragment lookups go to the support fragment manager.
 */
package com.garvolio.oops.TestSetting.activity;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.oops.R;

public class RecyclerActivity extends BaseActivity {

    private Toolbar toolbar;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_super_recycler_layout;
    }

    @Override
    public void initViews() {
        // initViews runs after the layout is set, which is why findViewById can find the toolbar
        // here.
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
}
