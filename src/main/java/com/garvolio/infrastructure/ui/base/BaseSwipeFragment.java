/*
 * Slide page base that returns itself as the page fragment, uses the background slide transition,
 * and routes animation disabling and page reset to the delegate inherited from BaseFragment.
 */
package com.garvolio.infrastructure.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.PageTransitions;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;

public abstract class BaseSwipeFragment extends BaseFragment{

    @Override
    public final Fragment getFragment() {
        return this;
    }

    @Override
    public final void disableAnimation() {
        delegate.setSlideEnabled(false);
    }

    @Override
    public void openFragment(int enterAnim, int exitAnim, RequestFragment factory) {

    }

    @Override
    public void resetPage() {
        // Runs LogHub.uprootAll first, then lets the delegate reset the page; openFragment above
        // is left empty.
        LogHub.uprootAll();
        delegate.resetPage();
    }

    @Override
    public PageTransition getCallbacks() {
        return PageTransitions.BACKGROUND_SLIDE;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
