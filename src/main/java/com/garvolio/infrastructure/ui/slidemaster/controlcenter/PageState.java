package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.garvolio.infrastructure.ui.slidemaster.MasterThemeContext;
import com.garvolio.infrastructure.ui.slidemaster.fragment.MasterHolder;
import com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage;

/**
 * The page side of the ControlCenter, shared by every kind of page fragment: it keeps the request
 * the page was opened with and the result it will return, opens and closes pages through the
 * ControlCenter of the host activity, and handles the page's input events. The page forwards its
 * lifecycle callbacks here.
 */
public class PageState {

    private static final String KEY_STATE = "ControlCenter:PAGE_STATE";
    private static final String KEY_CHILD = "ControlCenter:TARGET_CHILD_PAGE";
    private static final int[] BACKGROUND_ATTRS = new int[]{android.R.attr.windowBackground};

    private final Fragment fragment;
    private final SlidePage page;
    private final SlidePageInputHandler inputHandler;
    private final FragmentRecord record = new FragmentRecord();

    private Activity activity;
    private ControlCenter controlCenter;
    /** The child fragment of this page that opened a page for a result, if any. */
    private SlidePage targetChild;
    private int resultCode = ControlCenter.RESULT_CANCELED;
    private RequestFragment resultData;
    private boolean finished = false;
    private LayoutInflater layoutInflater;

    /**
     * @param fragment the page itself (a Fragment implementing SlidePage)
     */
    public PageState(Fragment fragment) {
        this.fragment = fragment;
        this.page = (SlidePage) fragment;
        this.inputHandler = new SlidePageInputHandler(page);
    }

    // ------------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------------

    public void onAttach(Activity activity) {
        this.activity = activity;
        if (activity instanceof MasterHolder) {
            controlCenter = ((MasterHolder) activity).getMaster();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(PageState.class.getClassLoader());
            MasterFragmentState state = savedInstanceState.getParcelable(KEY_STATE);
            if (state != null) {
                record.request = state.request;
                record.position = state.position;
                record.active = state.active;
            }
        }
    }

    /**
     * The page gets the window background of its theme unless its layout has one, and takes all
     * touches, so the pages behind it get none.
     */
    public void onViewCreated(View view) {
        if (view.getBackground() == null) {
            TypedArray a = view.getContext().obtainStyledAttributes(BACKGROUND_ATTRS);
            int background = a.getResourceId(0, 0);
            a.recycle();
            if (background != 0) {
                view.setBackgroundResource(background);
            }
        }
        view.setClickable(true);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Fragment child = fragment.getChildFragmentManager().getFragment(savedInstanceState, KEY_CHILD);
            if (child instanceof SlidePage) {
                targetChild = (SlidePage) child;
            }
        }
    }

    public void onStart() {
    }

    public void onResume() {
        if (controlCenter != null && controlCenter.getCurrentPage() == page && activity != null) {
            activity.getWindow().setSoftInputMode(record.position);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (targetChild != null && targetChild.getFragment() != null
                && targetChild.getFragment().getFragmentManager() == fragment.getChildFragmentManager()) {
            fragment.getChildFragmentManager().putFragment(outState, KEY_CHILD, targetChild.getFragment());
        }
        outState.putParcelable(KEY_STATE, new MasterFragmentState(record));
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
        activity = null;
        controlCenter = null;
        layoutInflater = null;
    }

    /**
     * Inflater of the page's views: themed by the page's Priority annotation, or by the
     * masterFragmentTheme of the activity.
     */
    public LayoutInflater getLayoutInflater() {
        if (layoutInflater == null) {
            Activity host = activity != null ? activity : fragment.getActivity();
            layoutInflater = LayoutInflater.from(host).cloneInContext(new MasterThemeContext(page));
        }
        return layoutInflater;
    }

    // ------------------------------------------------------------------------
    // Request and result
    // ------------------------------------------------------------------------

    /** The request this page was opened with. */
    public RequestFragment getRequest() {
        return record.request;
    }

    public void bindFragment(RequestFragment request) {
        record.request = request;
    }

    public ControlCenter getControlCenter() {
        return controlCenter;
    }

    /**
     * The result the page returns when it closes.
     */
    public final void setResult(int resultCode, RequestFragment data) {
        synchronized (this) {
            this.resultCode = resultCode;
            this.resultData = data;
        }
    }

    /** The page returns RESULT_CANCELED and no data. */
    public final void cancel() {
        setResult(ControlCenter.RESULT_CANCELED, null);
    }

    // ------------------------------------------------------------------------
    // Opening and closing pages
    // ------------------------------------------------------------------------

    private ControlCenter requireControlCenter() {
        if (controlCenter == null) {
            throw new IllegalStateException("Can not perform this action. Fragment " + fragment
                    + " not attached to an activity with a ControlCenter!");
        }
        return controlCenter;
    }

    /**
     * Opens the page named by request; with requestCode other than -1 this page gets its result.
     */
    public void startFragment(RequestFragment request, int requestCode) {
        startFragment(request, requestCode, true, ControlCenter.Transition.DEFAULT);
    }

    /**
     * Opens the page named by request; with requestCode other than -1 this page gets its result.
     * animated false shows it without its transition.
     */
    public void startFragment(RequestFragment request, int requestCode, boolean animated, int transition) {
        targetChild = null;
        start(request, requestCode, animated);
    }

    private void start(RequestFragment request, int requestCode, boolean animated) {
        Fragment parent = fragment.getParentFragment();
        if (parent instanceof SlidePage) {
            ((SlidePage) parent).attachPage(page, request, requestCode);
        } else {
            requireControlCenter().startFragment(page, request, requestCode, animated);
        }
    }

    /**
     * A child fragment of this page opens a page; its result goes to the child.
     */
    public void attachPage(SlidePage child, RequestFragment request, int requestCode) {
        if (requestCode != -1) {
            targetChild = child;
        }
        start(request, requestCode, true);
    }

    public SlidePage getParentPage() {
        return targetChild;
    }

    /**
     * Closes the page, returning the result set with setResult.
     */
    public void closePage() {
        closePage(ControlCenter.PageAction.CLOSE);
    }

    /**
     * Closes the page for the reason action, returning the result set with setResult.
     */
    public void closePage(int action) {
        if (finished) {
            // A page closes once; its result has been handed on already.
            return;
        }
        if (controlCenter == null) {
            // Not in a page stack: the page is the activity's content, so the activity closes.
            if (activity != null) {
                activity.finish();
            }
            finished = true;
            return;
        }
        int code;
        RequestFragment data;
        synchronized (this) {
            code = resultCode;
            data = resultData;
        }
        controlCenter.closePage(page, code, data, action);
        finished = true;
    }

    public void finishPage() {
        closePage();
    }

    public boolean isFinishing() {
        return finished;
    }

    /**
     * Back was pressed on the page: it closes.
     */
    public void resetPage() {
        page.closePage();
    }

    // ------------------------------------------------------------------------
    // Sliding
    // ------------------------------------------------------------------------

    public boolean canSlide() {
        return record.active;
    }

    public void setSlideEnabled(boolean enabled) {
        if (record.active != enabled) {
            record.active = enabled;
            if (controlCenter != null && controlCenter.getCurrentPage() == page) {
                controlCenter.setSlideEnabled(enabled);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Input events
    // ------------------------------------------------------------------------

    /**
     * Back is taken on key up, when its key down was seen by this page too.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            page.resetPage();
            return true;
        }
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return inputHandler.dispatchKeyEvent(event);
    }

    public boolean onKeyShortcut(KeyEvent event) {
        return inputHandler.onKeyShortcut(event);
    }

    public boolean onTouchMotion(MotionEvent event) {
        return inputHandler.onTouchMotion(event);
    }

    public boolean onTrackballMotion(MotionEvent event) {
        return inputHandler.onTrackballMotion(event);
    }

    public boolean onGenericMotion(MotionEvent event) {
        return inputHandler.onGenericMotion(event);
    }
}
