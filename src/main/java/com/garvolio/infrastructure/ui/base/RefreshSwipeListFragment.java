/*
 * Slide page version of the refresh list that returns itself as the page fragment, uses the
 * background slide transition, and routes animation disabling and page reset to the inherited
 * delegate.
 */
package com.garvolio.infrastructure.ui.base;

import android.support.v4.app.Fragment;

import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.PageTransitions;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;

/**
 * 下拉刷新的RecyclerView
 */
public abstract class RefreshSwipeListFragment extends RefreshListFragment{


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
        delegate.resetPage();
    }

    @Override
    public final PageTransition getCallbacks() {
        return PageTransitions.BACKGROUND_SLIDE;
    }

}
