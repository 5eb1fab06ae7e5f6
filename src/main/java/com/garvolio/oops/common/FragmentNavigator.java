/*
 * Opens a fragment page described by a RequestFragment, using whatever the navigator was created
 * with. go requires both the fragment and the request. With an activity, it starts
 * CommonSwipeActivity carrying the request under FRAGMENT_REQUEST. Without one, it asks the
 * fragment's delegate to start the request in place.
 */
package com.garvolio.oops.common;

import android.content.Intent;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;

/**
 * 统一fragment跳转或打开
 */
public final class FragmentNavigator {
    private BaseActivity activity;
    private final BaseFragment fragment;
    private RequestFragment request;
    private boolean animated = true;
    /**
     * -1 and the DEFAULT transition are passed unchanged to startFragment, since nothing here
     * changes them.
     */
    private int containerId = -1;
    private int transition = com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter.Transition.DEFAULT;
    private boolean useSlideMaster = false;

    private FragmentNavigator(BaseActivity activity, BaseFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static FragmentNavigator create(BaseActivity activity, BaseFragment fragment) {
        FragmentNavigator navigator = new FragmentNavigator(activity, fragment);

        navigator.useSlideMaster = false;

        return navigator;
    }

    public final FragmentNavigator withRequest(RequestFragment request) {
        this.request = request;
        return this;
    }

    /**
     * Affects only the delegate path; the activity path ignores animated.
     */
    public final FragmentNavigator disableAnimation() {
        this.animated = false;
        return this;
    }

    public final FragmentNavigator go() {
        // withRequest must be called before go, or this throws IllegalAccessError.
        if (this.fragment == null || this.request == null) {
            throw new IllegalAccessError("GotoHelper error parameter,miss target!!!");
        }

        if (activity != null && useSlideMaster) {
            activity.replaceFragment(this.fragment, this.request);
        } else if (activity != null && !useSlideMaster) {
            Intent intent = new Intent(activity, CommonSwipeActivity.class);
            intent.putExtra("FRAGMENT_REQUEST", request);
            activity.startActivity(intent);
        } else {
            this.fragment.delegate.startFragment(request, containerId, animated, transition);
        }

        return this;
    }

}
