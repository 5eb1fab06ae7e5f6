package com.garvolio.infrastructure.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.PageState;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage;
import com.tendcloud.tenddata.TCAgent;

/**
 * Base of the app's screens. A BaseFragment is a page of the ControlCenter of its activity (when
 * the activity has one): it is opened with a RequestFragment (delegate.getRequest()), opens further
 * pages (startFragment, showFragment, startFragmentAt), sets its result (showFragmentAt) and
 * closes (setTabIndex, closePage), and gets the results of the pages it opened in openFragment.
 *
 * <p>Its view comes from createView. Once the view exists the hooks run in this order: find the
 * views (onLoadingStart, findViews), set them up (onLoadingShow, setupViews, initViews,
 * initData), attach listeners (onLoadingHide, setListeners, bindListeners, initListeners), then
 * load the data (bindViews, loadData). onPreCreate runs in onCreate, before any view exists.
 */
public abstract class BaseFragment extends Fragment implements SlidePage, LoadingLifecycle {

    public final PageState delegate = new PageState(this);

    private View rootView;
    private boolean trackPageView = false;

    // ------------------------------------------------------------------------
    // Hooks
    // ------------------------------------------------------------------------

    /** Runs in onCreate, before the view is created. */
    protected void onPreCreate() {
    }

    /**
     * The view of the page: by default onCreateContentView.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return onCreateContentView(inflater, container);
    }

    /**
     * By default inflates getLayoutId().
     */
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        int layoutId = getLayoutId();
        return layoutId != 0 ? inflater.inflate(layoutId, container, false) : null;
    }

    /** The layout of the page when createView is not overridden. */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onLoadingStart() {
    }

    protected void findViews() {
    }

    @Override
    public void onLoadingShow() {
    }

    protected void setupViews() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    @Override
    public void onLoadingHide() {
    }

    protected void setListeners() {
    }

    protected void bindListeners() {
    }

    protected void initListeners() {
    }

    protected void bindViews() {
    }

    protected void loadData() {
    }

    // ------------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
        onPreCreate();
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return delegate.getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(inflater, container);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        delegate.onViewCreated(view);

        onLoadingStart();
        findViews();

        onLoadingShow();
        setupViews();
        initViews();
        initData();

        onLoadingHide();
        setListeners();
        bindListeners();
        initListeners();

        bindViews();
        loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
        if (trackPageView && getActivity() != null) {
            TCAgent.onEvent(getActivity().getApplicationContext(), "page_view", getClass().getSimpleName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate.onDetach();
    }

    // ------------------------------------------------------------------------
    // Views
    // ------------------------------------------------------------------------

    /**
     * The view with the given id in this page's view, or null (also before the view exists).
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewInFragment(int id) {
        View root = rootView != null ? rootView : getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    /**
     * Whether each showing of this page is reported to the analytics.
     */
    public final void setTrackPageView(boolean track) {
        this.trackPageView = track;
    }

    // ------------------------------------------------------------------------
    // Pages
    // ------------------------------------------------------------------------

    /** Opens the page named by request on top of this one. */
    public void startFragment(RequestFragment request) {
        delegate.startFragment(request, -1);
    }

    /**
     * Opens the page named by request; its result comes to openFragment with requestCode.
     */
    public void showFragment(RequestFragment request, int requestCode) {
        delegate.startFragment(request, requestCode);
    }

    /**
     * Opens a page of the given class; its result comes to openFragment with requestCode (-1: no
     * result).
     */
    public void startFragmentAt(Class<? extends SlidePage> page, int requestCode) {
        delegate.startFragment(new RequestFragment(page), requestCode);
    }

    /**
     * Sets the result this page returns when it closes.
     */
    public void showFragmentAt(int resultCode, RequestFragment data) {
        delegate.setResult(resultCode, data);
    }

    /**
     * Closes this page for the reason action (one of the ControlCenter codes), returning the result
     * set with showFragmentAt.
     */
    public void setTabIndex(int action) {
        delegate.closePage(action);
    }

    /** The page cannot be slid away by hand. */
    public void disableAnimation() {
        delegate.setSlideEnabled(false);
    }

    // ------------------------------------------------------------------------
    // SlidePage
    // ------------------------------------------------------------------------

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public SlidePage getParentPage() {
        return delegate.getParentPage();
    }

    @Override
    public void attachPage(SlidePage page, RequestFragment info, int requestCode) {
        delegate.attachPage(page, info, requestCode);
    }

    /**
     * The result of a page this one opened with a request code.
     */
    @Override
    public void openFragment(int requestCode, int resultCode, RequestFragment data) {
    }

    /** Back was pressed: by default the page closes. */
    @Override
    public void resetPage() {
        delegate.resetPage();
    }

    @Override
    public void closePage() {
        delegate.closePage();
    }

    @Override
    public void finishPage() {
        delegate.finishPage();
    }

    @Override
    public boolean canSlide() {
        return delegate.canSlide();
    }

    @Override
    public void bindFragment(RequestFragment fragment) {
        delegate.bindFragment(fragment);
    }

    /**
     * The transition of this page; none by default.
     */
    @Override
    public PageTransition getCallbacks() {
        return null;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    /** The page has come on screen. */
    @Override
    public void onPageReady() {
    }

    @Override
    public void setSlideEnabled(boolean enabled) {
        delegate.setSlideEnabled(enabled);
    }

    // ------------------------------------------------------------------------
    // Input events
    // ------------------------------------------------------------------------

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return delegate.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyShortcut(KeyEvent event) {
        return delegate.onKeyShortcut(event);
    }

    @Override
    public boolean onTouchMotion(MotionEvent event) {
        return delegate.onTouchMotion(event);
    }

    @Override
    public boolean onTrackballMotion(MotionEvent event) {
        return delegate.onTrackballMotion(event);
    }

    @Override
    public boolean onGenericMotion(MotionEvent event) {
        return delegate.onGenericMotion(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return delegate.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return delegate.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }
}
