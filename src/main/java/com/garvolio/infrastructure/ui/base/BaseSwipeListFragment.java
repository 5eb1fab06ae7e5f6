/*
 * ListFragment that joins the page slide system by handing its work to a PageState created for
 * this fragment. Each lifecycle callback from onAttach to onDetach first runs the ListFragment
 * version and then forwards the same event to the PageState, so the delegate sees state the
 * framework has already applied. Page operations such as attach, close, finish, reset and slide
 * enabling, along with key and motion input, pass straight through. A few SlidePage methods are
 * fixed no-ops or return false. The dispatch, shortcut and motion handlers and most page
 * operations are final, so subclasses cannot route around the delegate.
 */
package com.garvolio.infrastructure.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.PageTransitions;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.PageState;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage;

/**
 * Extends {@link ListFragment} to implement {@link SlidePage} interface.
 */
public class BaseSwipeListFragment extends ListFragment implements SlidePage {

    /**
     * Built with the instance, before onAttach, so every forwarded callback finds it; nothing in
     * this class reassigns it.
     */
    private PageState swipeDelegate = new PageState(this);

    @Override
    public final Activity getHostActivity() {
        // Returns null while the fragment is not attached to an activity.
        return super.getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        swipeDelegate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeDelegate.onViewCreated(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeDelegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        swipeDelegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        swipeDelegate.onResume();
    }

    /**
     * Empty and final: the page-ready notification has no effect for list pages, and subclasses
     * cannot add one.
     */
    @Override
    public final void onPageReady() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        swipeDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        swipeDelegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        swipeDelegate.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        swipeDelegate.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        swipeDelegate.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key down and up go to the delegate; long press and repeated keys below are reported
        // unhandled without reaching it.
        return this.swipeDelegate.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.swipeDelegate.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    public final boolean handleKeyEvent(KeyEvent event) {
        // Always false; key input reaches the delegate only through dispatchKeyEvent,
        // onKeyShortcut, onKeyDown and onKeyUp.
        return false;
    }

    @Override
    public final Fragment getFragment() {
        return this;
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        // Ignores the saved state and returns the delegate's inflater, so views inflated through
        // this path use what PageState supplies rather than the ListFragment default.
        return swipeDelegate.getLayoutInflater();
    }

    @Override
    public final void attachPage(SlidePage page, RequestFragment
            factory, int requestCode) {

        // Passes the child page, its fragment factory and the request code unchanged to the
        // delegate.
        this.swipeDelegate.attachPage(page, factory, requestCode);
    }

    @Override
    public final void closePage() {
        swipeDelegate.closePage();
    }

    @Override
    public final boolean canSlide() {
        return swipeDelegate.canSlide();
    }

    @Override
    public void bindFragment(RequestFragment factory) {
        swipeDelegate.bindFragment(factory);
    }

    @Override
    public final void setSlideEnabled(boolean enabled) {
        swipeDelegate.setSlideEnabled(enabled);
    }

    @Override
    public final void openFragment(int enterAnim, int exitAnim, RequestFragment factory) {

    }

    @Override
    public final SlidePage getParentPage() {
        return swipeDelegate.getParentPage();
    }

    @Override
    public final void finishPage() {
        swipeDelegate.finishPage();
    }

    @Override
    public final void resetPage() {
        swipeDelegate.resetPage();
    }

    @Override
    public PageTransition getCallbacks() {
        return PageTransitions.BACKGROUND_SLIDE;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return swipeDelegate.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onKeyShortcut(KeyEvent event) {
        return swipeDelegate.onKeyShortcut(event);
    }

    @Override
    public final boolean onTouchMotion(MotionEvent event) {
        return swipeDelegate.onTouchMotion(event);
    }

    @Override
    public final boolean onTrackballMotion(MotionEvent event) {
        return swipeDelegate.onTrackballMotion(event);
    }

    @Override
    public final boolean onGenericMotion(MotionEvent event) {
        return swipeDelegate.onGenericMotion(event);
    }

}
