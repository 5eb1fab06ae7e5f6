/*
 * Provides a DialogFragment base that places a subclass layout inside a full-screen scrim and
 * plays an enter animation once the content has been measured. onCreate sets the style and creates
 * the Handler and SpringSystem, then calls initAnimations. onCreateDialog builds a Dialog whose
 * back press can be intercepted. onCreateView inflates the frame, adds and hides the content,
 * calls initContent, and on the first global layout records the root and content sizes before
 * calling startEnterAnimation. Subclasses drive their animation through setScale, setTranslateY
 * and the alpha setters, which map spring progress in 0..1 through mapRange.
 */
package com.garvolio.infrastructure.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.garvolio.oops.R;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

/**
 * 该类已封装基本的animation组件，子类只需继承并使用该类创建dialog。
 * 目前该类已支持两种动画效果 {@link BounceDialog}和{@link BottomSheetDialog}
 */
public abstract class BaseReboundDialog extends DialogFragment {

    /**
     * rootView is looked up by id inside the inflated frame, while contentView is added to the
     * frame itself.
     */
    protected View rootView;
    protected View contentView;

    /**
     * These sizes are filled in only by the first global layout callback and stay 0 before it, so
     * spring listeners that read them earlier see 0.
     */
    protected int rootWidth; //根视图的宽度
    protected int rootHeight; //根视图的高度

    protected int contentWidth; //内容部分的宽度
    protected int contentHeight; //内容部分的高度

    protected SpringSystem springSystem;
    protected Handler handler;


    /**
     * 弹框是否在外面可以取消
     */
    private boolean canceledOnTouchOutside = true;

    /**
     * 是否自动开始显示frameLayout的动画
     */
    private boolean autoStart = true;

    @SuppressWarnings("unchecked")
    protected final <T extends View> T findContentView(int id) {
        // Returns null when called before onCreateView has created contentView.
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    public int getScrimColor() {
        // Overridable; the value is applied as the background of the inflated frame in
        // onCreateView.
        return Color.parseColor("#CC000000");
    }

    public abstract int getLayoutRes();

    protected Dialog dialog;


    /**
     * Return true to swallow the back key; the Dialog built in onCreateDialog checks this on every
     * back press.
     */
    protected boolean interceptBackPress() {
        return false;
    }

    /**
     * Called from onCreateView after initContent, but before layout and before the enter
     * animation.
     */
    protected void onDialogReady(Dialog dialog) {
        //子类可以复写该方法
    }

    /**
     * 在当前挂载的activity上显示dialog
     *
     * @param activity 当前挂载的activity
     */
    public final void showDialog(Activity activity) {
        // The tag is the simple class name, so any fragment already shown with the same class name
        // is removed in its own committed transaction before this one is shown.
        FragmentManager fm = activity.getFragmentManager();
        final String tag = getClass().getSimpleName();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(tag);
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.commit();
        }
        this.show(fm, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the Dialog is built, and onCreate runs before onCreateDialog.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        handler = new Handler();
        springSystem = SpringSystem.create();
        // initAnimations runs before any view exists, so spring and animator listeners must not
        // touch views until the animations are started.
        initAnimations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rebounce_dialog, container, false);
        root.setBackgroundColor(getScrimColor());
        rootView = root.findViewById(R.id.rootView);

        // Inflated with root as parent only to get its layout params, then attached explicitly on
        // the next line.
        contentView =
                LayoutInflater.from(getActivity()).inflate(getLayoutRes(), (ViewGroup) root, false);
        ((ViewGroup) root).addView(contentView); //将contentView添加到根视图中
        //设置视图的透明度
        contentView.setAlpha(0f);
        // Both views start fully transparent, so nothing is visible until the enter animation
        // raises the alpha.
        rootView.setAlpha(0f);
        //初始化Content信息
        initContent(contentView);
        //测量frameLayout高度后开始执行动画
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so sizes are recorded and the animation
                        // started only once per view creation.
                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        contentHeight = contentView.getMeasuredHeight();
                        contentWidth = contentView.getMeasuredWidth();
                        rootWidth = rootView.getMeasuredWidth();
                        rootHeight = rootView.getMeasuredHeight();
                        // When autoStart is false the sizes are still recorded, but no animation
                        // starts.
                        if (autoStart) {
                            startEnterAnimation();
                        }
                    }
                });
        onDialogReady(getDialog());
        // Checked once while the view is created, so a later setOutsideTouchCancelable call does
        // not add or remove these listeners.
        if (canceledOnTouchOutside) {
            rootView.setOnTouchListener(new OutsideTouchDismisser());
            // The content consumes every touch, so presses inside it are not treated as outside
            // presses.
            contentView.setOnTouchListener(new TouchBlocker());
        }
        return root;
    }

    public final void setOutsideTouchCancelable(boolean cancelable) {
        canceledOnTouchOutside = cancelable;
        // dialog is assigned only in onCreateDialog, so this must be called after the Dialog has
        // been created.
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * 创建可拦截返回键的dialog
     *
     * @param bundle 参数
     * @return 返回base的dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (!interceptBackPress()) {
                    super.onBackPressed();
                }
            }
        };
        //透明背景
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setWindowAnimations(R.style.FadeAnimation);
        return dialog;
    }

    protected final void setScale(float value) {
        // Mapping onto 0..1 is the identity, so a spring overshoot such as 1.1 gives a scale of
        // 1.1.
        value = mapRange(value, 0, 1);
        contentView.setScaleX(value);
        contentView.setScaleY(value);
    }

    protected final void setTranslateY(float progress, float distance) {
        // Progress 0 places the content at distance and progress 1 at 0; for example, distance
        // -500 at progress 0.5 gives -250.
        float top = mapRange(progress, distance, 0);
        contentView.setTranslationY(top);
    }

    protected final void setRootAlpha(float alpha) {
        rootView.setAlpha(alpha);
    }

    protected final void setContentAlpha(float alpha) {
        contentView.setAlpha(alpha);
    }

    /**
     * 初始化动画以及设置动画属性
     */
    protected abstract void initAnimations();

    /**
     * 完成view的初始化
     *
     * @param view 内容视图
     */
    protected abstract void initContent(View view);

    /**
     * 开始执行进入dialog的动画操作
     */
    protected abstract void startEnterAnimation();

    /**
     * Linearly maps val from 0..1 onto start..end, and values outside 0..1 extrapolate past the
     * ends.
     */
    public static float mapRange(float val, float start, float end) {
        return (float) SpringUtil.mapValueFromRangeToRange(val, 0, 1, start, end);
    }

    /**
     * Dismisses on ACTION_DOWN and returns false, so the event is not consumed.
     */
    final class OutsideTouchDismisser implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dismiss();
                    break;
            }
            return false;
        }
    }

    /**
     * Returning true consumes every event that reaches the content.
     */
    final class TouchBlocker implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }
}
