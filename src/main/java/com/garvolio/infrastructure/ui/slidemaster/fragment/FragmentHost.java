/*
 * Fragment-style accessors that SlidePage inherits. They let a page report its view, resumed
 * state, host Activity, parent and target fragments and child FragmentManager, and accept
 * visibility hints and a target with a request code.
 */
package com.garvolio.infrastructure.ui.slidemaster.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * a fake fragment thing
 */
/*package*/interface FragmentHost {

    public Fragment getParentFragment();

    int getTargetRequestCode();

    FragmentManager getChildFragmentManager();

    Activity getHostActivity();

    Fragment getTargetFragment();

    @SuppressWarnings("deprecation")
	void setUserVisibleHint(boolean isVisibleToUser);

    void setMenuVisibility(boolean menuVisible);

    void setTargetFragment(Fragment fragment, int requestCode);

    View getView();

    Fragment getFragment();

    boolean isResumed();
}
