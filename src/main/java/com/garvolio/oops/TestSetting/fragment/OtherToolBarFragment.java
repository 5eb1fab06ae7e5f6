/*
 * Inflates a layout that has its own Toolbar and, when the host is an ActionBarActivity, installs
 * that Toolbar as the activity's support action bar. The other lifecycle hooks are empty.
 */
package com.garvolio.oops.TestSetting.fragment;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.oops.R;

public class OtherToolBarFragment extends BaseSwipeFragment{

    private Toolbar toolbar;
    private TextView titleView;
    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_other_toobar,viewGroup,false);
    }

    @Override
    public final void bindViews() {

    }

    @Override
    public final void findViews() {
        toolbar = (Toolbar) findViewInFragment(R.id.toolbar);
        titleView = (TextView) findViewInFragment(R.id.textView);
        // The instanceof check guards the casts below. With any other host the Toolbar stays a
        // plain view. Calling hide and then show leaves the support action bar visible.
        if (getActivity() instanceof ActionBarActivity)
        {
            ((ActionBarActivity)getActivity()).setSupportActionBar(this.toolbar);
            ((ActionBarActivity)getActivity()).getSupportActionBar().hide();
            ((ActionBarActivity)getActivity()).getSupportActionBar().show();
        }
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void setListeners() {

    }
}
