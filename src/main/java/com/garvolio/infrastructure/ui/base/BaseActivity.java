package com.garvolio.infrastructure.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.slidemaster.fragment.MasterHolder;
import com.garvolio.oops.R;

/**
 * Base of the app's activities. onCreate sets the layout getLayoutId() as the content and then
 * runs the hooks in this order: onRestoreContent(savedInstanceState), initData(savedInstanceState); find the views (initView,
 * initViews); set up the content (initContent, setupContent); open the pages (onSwipeEnter,
 * initFragment, setupFragment); attach listeners (initListeners, setupListeners, onSwipeEnable);
 * load the data (onSwipeDisable, loadData). onShow and onHide run when the activity comes to and leaves the foreground.
 */
public abstract class BaseActivity extends FragmentActivity implements MasterHolder, SwipeLifecycle {

    /** How a fragment shown with addFragment / replaceFragmentWithAnim comes in. */
    public static final class TransitionType {
        public static final int NONE = 0;
        public static final int BOTTOM = 1;
    }

    private View statusBarTintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        onRestoreContent(savedInstanceState);
        initData(savedInstanceState);

        initView();
        initViews();

        initContent();
        setupContent();

        onSwipeEnter();
        initFragment();
        setupFragment();

        initListeners();
        setupListeners();
        onSwipeEnable();

        onSwipeDisable();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onHide();
    }

    // ------------------------------------------------------------------------
    // Hooks
    // ------------------------------------------------------------------------

    /**
     * Runs before the other hooks, with the state saved before a restart (or null), so that what
     * the hooks build can find its restored state.
     */
    protected void onRestoreContent(Bundle savedInstanceState) {
    }

    /** The content layout; 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initContent() {
    }

    protected void setupContent() {
    }

    @Override
    public void onSwipeEnter() {
    }

    protected void initFragment() {
    }

    protected void setupFragment() {
    }

    protected void initListeners() {
    }

    protected void setupListeners() {
    }

    protected void loadData() {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    @Override
    public void onSwipeEnable() {
    }

    @Override
    public void onSwipeDisable() {
    }

    // ------------------------------------------------------------------------
    // Fragments and pages
    // ------------------------------------------------------------------------

    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    /**
     * The page stack of this activity; a plain BaseActivity has none.
     */
    @Override
    public ControlCenter getMaster() {
        return null;
    }

    /**
     * Opens the page named by request on top of fragment, in this activity's page stack.
     */
    public void replaceFragment(BaseFragment fragment, RequestFragment request) {
        ControlCenter master = getMaster();
        if (master == null) {
            throw new IllegalStateException(getClass().getName() + " has no ControlCenter");
        }
        master.startFragment(fragment, request, -1);
    }

    /**
     * Shows fragment over the content, coming in as type says; back takes it away again.
     */
    public void addFragment(BaseFragment fragment, int type) {
        showFragment(fragment, type, false);
    }

    /**
     * Shows fragment in place of the fragments shown over the content, coming in as type says;
     * back brings them back.
     */
    public void replaceFragmentWithAnim(BaseFragment fragment, int type) {
        showFragment(fragment, type, true);
    }

    private void showFragment(BaseFragment fragment, int type, boolean replace) {
        if (fragment.isAdded()) {
            // Already shown (EditActivity shows its detail form again as it closes).
            return;
        }
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (type == TransitionType.BOTTOM) {
            transaction.setCustomAnimations(R.anim.page_slide_in_bottom, R.anim.page_slide_out_bottom,
                    R.anim.page_slide_in_bottom, R.anim.page_slide_out_bottom);
        }
        if (replace) {
            transaction.replace(android.R.id.content, fragment, tag);
        } else {
            transaction.add(android.R.id.content, fragment, tag);
        }
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * A new fragment of class clz that carries request, as a page opened with it would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseFragment> T newFragment(Class<T> clz, RequestFragment request) {
        T fragment;
        try {
            fragment = clz.newInstance();
        } catch (Exception e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + clz.getName(), e);
        }
        fragment.bindFragment(request);
        return fragment;
    }

    // ------------------------------------------------------------------------
    // Window
    // ------------------------------------------------------------------------

    /**
     * Lets the content run under a translucent status bar (where the system has one). Can be called
     * at any time, also before onCreate.
     */
    public void initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Makes the status bar transparent over the content (where the system draws its background).
     * Can be called at any time, also before onCreate.
     */
    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Colours the status bar with the colour resource colorRes.
     */
    public void setStatusBarTint(int colorRes) {
        setStatusBarColor(getResources().getColor(colorRes));
    }

    /**
     * Colours the status bar with color.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            if (statusBarTintView == null) {
                statusBarTintView = new View(this);
                int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
                int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
                decor.addView(statusBarTintView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            statusBarTintView.setBackgroundColor(color);
        }
    }

    /**
     * Hides the soft keyboard if it is shown for this window.
     */
    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
