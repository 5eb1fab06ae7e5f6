/*
 * Activity base that adds swipe-back handling and a page slide controller. A MasterStateSaver
 * wrapping a SlideMaster for this activity is built with the instance. Every key, touch, generic
 * motion and trackball dispatch goes to it instead of to super. It also writes the slide state
 * into the saved instance state and reads it back. A SwipeHelper is created in onCreate after
 * BaseActivity's setup and finished in onPostCreate; it supplies the swipe-back layout and a
 * fallback for view lookups.
 */
package com.garvolio.infrastructure.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.MasterStateSaver;
import com.garvolio.infrastructure.ui.slidemaster.SlideMaster;
import com.garvolio.infrastructure.ui.swipe.app.SwipeBackHost;
import com.garvolio.infrastructure.ui.swipe.helper.SwipeHelper;
import com.garvolio.infrastructure.ui.swipe.controler.SwipeBackLayout;
import com.garvolio.oops.R;

/**
 * 实现了滑动的功能的基类
 */
public abstract class BaseSwipeActivity extends BaseActivity implements SwipeBackHost {

    // 滑动代理功能
    private final MasterStateSaver slideController = new MasterStateSaver(new SlideMaster(this));
    /**
     * Null until onCreate runs; getSwipeBackLayout and setGestureEnabled dereference it, so they
     * must not be called earlier.
     */
    private SwipeHelper swipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeHelper = new SwipeHelper(this);
        // Created only after super.onCreate returns, so anything BaseActivity does during its
        // onCreate sees no helper.
        swipeHelper.onActivityCreate();
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {
        super.onRestoreContent(savedInstanceState);
        // Restores the slide state written by onSaveInstanceState below, before the hooks of
        // super.onCreate install the pages, so a restored stack is not given a second first page.
        slideController.restoreState(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeHelper.onPostCreate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after the framework's own state into the same bundle that onRestoreContent later
        // reads.
        slideController.saveState(outState);
    }

    @Override
    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    @Override
    public void onSwipeDisable() {

    }

    @Override
    public final ControlCenter getMaster() {
        return slideController.getMaster();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // None of the dispatch overrides call super, so whether an event reaches the window's
        // views depends on the controller.
        return slideController.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return slideController.dispatchKeyUp(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return slideController.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return slideController.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return slideController.dispatchTrackballEvent(event);
    }

    /**
     *  Swipe 改变UI的时候需要使用swipeView
     */
    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        // The swipeHelper check covers lookups made before onCreate assigns it; those get only the
        // result from super.
        if (view == null && swipeHelper != null) {
            return swipeHelper.findViewById(id);
        }
        return view;
    }

    @Override
    public final SwipeBackLayout getSwipeBackLayout() {
        return swipeHelper.getSwipeBackLayout();
    }

    /**
     * Enable/disable the drag gesture.
     */
    public final void setGestureEnabled(boolean enabled) {
        swipeHelper.getSwipeBackLayout().setEnableGesture(enabled);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_slide_home_activity;
    }

    @Override
    public void onSwipeEnable() {

    }

}
