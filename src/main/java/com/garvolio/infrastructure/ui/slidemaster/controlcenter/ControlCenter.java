package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The stack of pages of one activity. An activity installs it once into a container view with its
 * first page (addFragment); every page then opens further pages on top (startFragment) and closes
 * itself (closePage), handing its result back to the page that opened it. Subclasses decide how
 * the pages are shown (onCreateView, onUpdate, onReset).
 */
public abstract class ControlCenter {

    /** Result codes, as with activities. */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;

    /** Why a page is closed (the code given to setTabIndex). */
    public static final class Codes {
        public static final int OUTSIDE_CLICK = 1;
    }

    public static final class Tab {
        public static final int DISMISS = 2;
        public static final int PREVIOUS = 3;
        public static final int PREVIOUS_STEP = 4;
        public static final int THIRD = 5;
        public static final int AFTER_CREATE = 6;
    }

    public static final class Action {
        public static final int BACK = 7;
        public static final int CLOSE = 8;
    }

    public static final class Target {
        public static final int HIDDEN = 9;
    }

    public static final class Mode {
        public static final int BACK = 10;
        public static final int CANCEL = 11;
    }

    public static final class PageAction {
        public static final int CLOSE = 12;
    }

    /** How a page is brought in. */
    public static final class Transition {
        public static final int DEFAULT = 0;
        public static final int SLIDE = 1;
        public static final int SLIDE_IN = 2;
        public static final int EXIT = 3;
    }

    public static final class AnimType {
        public static final int SLIDE = 1;
        public static final int FOR_RESULT = 2;
    }

    public static final class LaunchMode {
        public static final int DEFAULT = 0;
    }

    /**
     * Handles no event; extend it to handle some.
     */
    public static class InputEventAdapter implements InputEventHandler {
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyShortcut(KeyEvent event) {
            return false;
        }

        @Override
        public boolean onTouchMotion(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTrackballMotion(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onGenericMotion(MotionEvent event) {
            return false;
        }
    }

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final FragmentRegistry registry = new FragmentRegistry();
    private final HashSet<SlidePage> removing = new HashSet<SlidePage>();
    private final EventDispatcher eventDispatcher;
    private final List<InputEventHandler> inputHandlers = new ArrayList<InputEventHandler>();

    private int containerResId = 0;
    private boolean installed = false;
    private boolean sticky = false;
    private boolean homeApplied = false;
    private boolean slideEnabled = false;
    private PageTransition pageAnimator;
    private SlidePage currentPage;

    /**
     * Events go to the window first, then to the current page and the added handlers, then to the
     * activity.
     */
    private final InputEventHandler pageInputHandler = new InputEventHandler() {
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (currentPage != null && currentPage.dispatchKeyEvent(event)) {
                return true;
            }
            for (InputEventHandler handler : inputHandlers) {
                if (handler.dispatchKeyEvent(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onKeyShortcut(KeyEvent event) {
            if (currentPage != null && currentPage.onKeyShortcut(event)) {
                return true;
            }
            for (InputEventHandler handler : inputHandlers) {
                if (handler.onKeyShortcut(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onTouchMotion(MotionEvent event) {
            if (currentPage != null && currentPage.onTouchMotion(event)) {
                return true;
            }
            for (InputEventHandler handler : inputHandlers) {
                if (handler.onTouchMotion(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onTrackballMotion(MotionEvent event) {
            if (currentPage != null && currentPage.onTrackballMotion(event)) {
                return true;
            }
            for (InputEventHandler handler : inputHandlers) {
                if (handler.onTrackballMotion(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onGenericMotion(MotionEvent event) {
            if (currentPage != null && currentPage.onGenericMotion(event)) {
                return true;
            }
            for (InputEventHandler handler : inputHandlers) {
                if (handler.onGenericMotion(event)) {
                    return true;
                }
            }
            return false;
        }
    };

    public ControlCenter(FragmentActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        this.eventDispatcher = new EventDispatcher(activity);
        eventDispatcher.setListener(pageInputHandler);
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    // ------------------------------------------------------------------------
    // Hooks of the subclasses
    // ------------------------------------------------------------------------

    /**
     * Builds the views that show the pages inside the container given to addFragment.
     */
    protected abstract void onCreateView(ViewGroup parent);

    /**
     * The id of the view the page fragments are added to. By default the container itself.
     */
    protected int getContainerId() {
        return containerResId;
    }

    /** A page was added on top. */
    protected abstract void onUpdate();

    /** A page was removed. */
    protected abstract void onReset();

    /**
     * Closes a page: by default removes it at once and hands its result to the page that opened
     * it.
     */
    protected void onShowFragment(SlidePage page, int resultCode, RequestFragment data, int action) {
        removePage(page);
        showFragmentDirectly(page, resultCode, data);
    }

    /** The list of pages was replaced (restored). */
    public void onDataChanged() {
    }

    // ------------------------------------------------------------------------
    // Install
    // ------------------------------------------------------------------------

    /**
     * Installs the page stack into the view containerId of the activity, with home as its first
     * page. Closing the first page finishes the activity.
     */
    public final void addFragment(int containerId, RequestFragment home) {
        addFragment(containerId, home, true);
    }

    /**
     * Installs the page stack into the view containerId of the activity, with home as its first
     * page. sticky: closing the first page finishes the activity at once, instead of removing the
     * page first.
     */
    public final void addFragment(int containerId, RequestFragment home, boolean sticky) {
        if (installed) {
            throw new IllegalStateException("Already installed!");
        }
        View container = activity.findViewById(containerId);
        if (container == null) {
            throw new RuntimeException("No view found for id 0x" + Integer.toHexString(containerId));
        }
        this.containerResId = containerId;
        onCreateView((ViewGroup) container);
        installed = true;
        this.sticky = sticky;
        if (home != null && !homeApplied) {
            startFragment(null, home, -1);
            homeApplied = true;
        }
    }

    public final boolean isInstalled() {
        return installed;
    }

    /**
     * Handlers that get the input events the current page leaves.
     */
    public final void addInputHandler(InputEventHandler handler) {
        if (handler != null && !inputHandlers.contains(handler)) {
            inputHandlers.add(handler);
        }
    }

    public final void removeInputHandler(InputEventHandler handler) {
        inputHandlers.remove(handler);
    }

    // ------------------------------------------------------------------------
    // Opening and closing pages
    // ------------------------------------------------------------------------

    /**
     * Opens the page named by request on top. When requestCode is not -1, target gets the result
     * of the new page through openFragment(requestCode, resultCode, data) once it closes.
     */
    public final SlidePage startFragment(SlidePage target, RequestFragment request, int requestCode) {
        return startFragment(target, request, requestCode, true);
    }

    /**
     * As startFragment; with animated false the page appears without its transition.
     */
    public final SlidePage startFragment(SlidePage target, RequestFragment request, int requestCode,
                                         boolean animated) {
        ensureInstalled();
        SlidePage page = newPage(request.getClassName());
        page.bindFragment((RequestFragment) request.clone());
        fragmentManager.beginTransaction().add(getContainerId(), page.getFragment()).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        registry.addFragment(page, target, requestCode);
        page.setMenuVisibility(false);
        page.setUserVisibleHint(false);
        activatePage(animated ? page : null);
        onUpdate();
        return page;
    }

    private SlidePage newPage(String className) {
        try {
            return (SlidePage) Fragment.instantiate(activity, className, new Bundle());
        } catch (Exception e) {
            throw new RuntimeException("No fragment found : { className=" + className + " }", e);
        }
    }

    /**
     * Closes page, giving resultCode and data to the page that opened it. action tells why it
     * closes (one of the codes above).
     */
    public final void closePage(SlidePage page, int resultCode, RequestFragment data, int action) {
        ensureInstalled();
        if (!isAttached(page)) {
            throw new IllegalStateException("Fragment {" + page + "} not currently in ControlCenter.");
        }
        removing.add(page);
        onShowFragment(page, resultCode, data, action);
    }

    /**
     * Takes page out of the stack now. Closing the first page of a sticky stack finishes the
     * activity instead; so does removing the last page, as nothing would be left to show.
     */
    protected final void removePage(SlidePage page) {
        if (registry.indexOf(page) == 0 && sticky) {
            activity.finish();
            return;
        }
        fragmentManager.beginTransaction().remove(page.getFragment()).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        registry.removeFragment(page);
        removing.remove(page);
        if (page == currentPage) {
            currentPage = null;
        }
        onReset();
        if (registry.getFragments().isEmpty() && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Hands the result of page to the page that opened it for a result (or to the child fragment
     * of it that asked).
     */
    protected final void showFragmentDirectly(SlidePage page, int resultCode, RequestFragment data) {
        Fragment target = page.getTargetFragment();
        int requestCode = page.getTargetRequestCode();
        if (requestCode != -1 && target instanceof SlidePage) {
            dispatchResult((SlidePage) target, requestCode, resultCode, data);
        }
    }

    private void dispatchResult(SlidePage who, int requestCode, int resultCode, RequestFragment data) {
        if (isRemoving(who)) {
            return;
        }
        SlidePage child = who.getParentPage();
        if (child == null) {
            who.openFragment(requestCode, resultCode, data);
        } else {
            dispatchResult(child, requestCode, resultCode, data);
        }
    }

    private void ensureInstalled() {
        if (!installed) {
            throw new IllegalStateException("Haven't installed.");
        }
    }

    // ------------------------------------------------------------------------
    // State of the stack
    // ------------------------------------------------------------------------

    public final List<SlidePage> getPages() {
        return registry.getFragments();
    }

    public final boolean isAttached(SlidePage page) {
        return registry.contains(page);
    }

    public final boolean isRemoving(SlidePage page) {
        return removing.contains(page);
    }

    /** The page on screen. */
    public final SlidePage getCurrentPage() {
        return currentPage;
    }

    /**
     * Makes page the one on screen: only it shows its menu and gets the input events, and its
     * slide setting applies.
     */
    protected final void releasePage(SlidePage page) {
        if (page == currentPage) {
            return;
        }
        if (currentPage != null) {
            currentPage.setMenuVisibility(false);
            currentPage.setUserVisibleHint(false);
        }
        currentPage = page;
        if (page != null) {
            page.setMenuVisibility(true);
            page.setUserVisibleHint(true);
            slideEnabled = page.canSlide();
            page.onPageReady();
        }
    }

    /**
     * Takes the transition of page for the moves that follow (none for null).
     */
    protected final void activatePage(SlidePage page) {
        pageAnimator = page != null ? page.getCallbacks() : null;
    }

    public final PageTransition getPageAnimator() {
        return pageAnimator;
    }

    public final boolean isAnimationEnabled() {
        return pageAnimator != null;
    }

    /** Whether the page on screen may be slid away by hand. */
    public final boolean isSlideEnabled() {
        return isAnimationEnabled() && slideEnabled;
    }

    public final void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }

    final Parcelable saveAllState() {
        FragmentMasterState state = new FragmentMasterState();
        state.savedState = registry.saveFragments(fragmentManager);
        state.enabled = slideEnabled;
        state.animating = homeApplied;
        return state;
    }

    final void restoreAllState(Parcelable state) {
        if (state instanceof FragmentMasterState) {
            FragmentMasterState fms = (FragmentMasterState) state;
            registry.restoreFragments(fragmentManager, fms.savedState);
            slideEnabled = fms.enabled;
            homeApplied = fms.animating;
            onDataChanged();
        }
    }

    // ------------------------------------------------------------------------
    // Input events
    // ------------------------------------------------------------------------

    public final boolean dispatchKeyEvent(KeyEvent event) {
        return eventDispatcher.dispatchKeyEvent(event);
    }

    public final boolean dispatchKeyUp(KeyEvent event) {
        return eventDispatcher.onKeyShortcut(event);
    }

    public final boolean dispatchTouchEvent(MotionEvent event) {
        return eventDispatcher.onTouchMotion(event);
    }

    public final boolean dispatchTrackballEvent(MotionEvent event) {
        return eventDispatcher.onTrackballMotion(event);
    }

    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        return eventDispatcher.onGenericMotion(event);
    }
}
