/*
 * Builds a dialog anchored to the bottom whose content grows from zero to its measured height on a
 * spring while the scrim fades in. initAnimations creates the height spring and a 200 ms fade
 * animator. initContent pins the content to the bottom, wires the cancel button and passes the
 * body container to createBody. startEnterAnimation makes the content opaque, then starts the fade
 * and the spring after 70 ms. Subclasses only supply the body and may adjust the spring speed.
 */
package com.garvolio.infrastructure.ui.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;

/**
 * 带背景的底部dialog
 */
public abstract class BottomSheetDialog extends BaseReboundDialog implements View.OnClickListener {

    private Spring slideSpring;
    private ValueAnimator fadeAnimator;
    public RelativeLayout container;
    public View cancelButton;

    @Override
    protected final void initAnimations() {
        //设置动画.
        slideSpring = springSystem.createSpring().setSpringConfig(SpringConfig.fromBouncinessAndSpeed(6, getSpringConfigValue())).addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // For example, a value of 0.5 with contentHeight 400 gives a height of 200, and an
                // overshoot past 1 makes the content taller than its measured height.
                float y = mapRange(value, 0, contentHeight);
                // The animation resizes the layout height rather than translating the view, so
                // each update needs requestLayout.
                contentView.getLayoutParams().height = (int) y;
                contentView.requestLayout();
            }
        });

        // Produces values from 0 to 1, which are used directly as the scrim alpha.
        fadeAnimator = ObjectAnimator.ofFloat(0, 1f);
        fadeAnimator.setDuration(200);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRootAlpha((Float) animation.getAnimatedValue());
            }
        });
    }

    /**
     * 底部弹出动画的弹簧参数
     */
    protected int getSpringConfigValue() {
        return 8;
    }

    @Override
    protected final void startEnterAnimation() {
        setContentAlpha(1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeAnimator.start();
                slideSpring.setEndValue(1);
            }
        }, 70);
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.bottom_sheet_dialog;
    }

    @Override
    protected final void initContent(View view) {
        ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.BOTTOM;
        cancelButton = view.findViewById(R.id.imgCancel);
        cancelButton.setOnClickListener(new DelegatingClickListener(this));
        container = (RelativeLayout) view.findViewById(R.id.layContainer);
        // The View returned by createBody is ignored, so subclasses must attach their body to
        // container themselves.
        createBody(LayoutInflater.from(getActivity()), container);
    }

    protected abstract View createBody(LayoutInflater inflater, ViewGroup container);



    @Override
    public void onClick(View v) {
        // Only imgCancel is handled here, so a subclass that overrides onClick should call super
        // to keep the cancel behaviour.
        switch (v.getId()) {
            case R.id.imgCancel:
                dismiss();
                break;
        }
    }
}
