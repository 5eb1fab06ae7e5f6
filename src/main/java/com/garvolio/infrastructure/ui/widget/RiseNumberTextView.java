/*
 * Animates a number counting from a start value up to a target, writing each frame into the text
 * and calling an optional end listener on the final frame. setNumber stores the target, resets the
 * start to 0 and selects float mode; it and useShortDuration return this so they can be chained
 * before startAnimation. In float mode each frame is formatted with one decimal and a percent
 * sign, with thousands grouping unless groupThousands is false.
 */
package com.garvolio.infrastructure.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garvolio.infrastructure.util.NumberFormatter;

/**
 * 展示数字增长效果的TextView
 */
public class RiseNumberTextView extends TextView {

    float targetValue;

    private float startValue;
    /**
     * 1 while an animation runs, 0 otherwise; the update listener sets it back to 0 on the final
     * frame.
     */
    int animating = 0;

    private long durationMillis = 1000;

    /**
     * 1 : integer, 2 : float
     */
    private int animationMode = 2;

    final static int[] thresholds = new int[]{
            9,
            99,
            999,
            9999,
            99999,
            999999,
            9999999,
            99999999,
            999999999,
            Integer.MAX_VALUE,
    };

    boolean groupThousands = true;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RiseNumberTextView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    final public void startAnimation() {
        // A call during a running animation is ignored rather than restarting it.
        if (animating == 1) { // already animating
            return;
        }

        animating = 1;
        if (animationMode == 1) {
            // Integer mode truncates both ends, so a target of 12.9 animates to 12.
            ValueAnimator animator = ValueAnimator.ofInt((int) startValue, (int) targetValue);
            animator.setDuration(durationMillis);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    setText(animation.getAnimatedValue() + "");

                    // The end is detected from the animated fraction, so the flag reset and the
                    // callback both happen inside the final update.
                    if (animation.getAnimatedFraction() >= 1.0f) {
                        animating = 0;
                        if (endListener != null) {
                            endListener.onEnd();
                        }
                    }
                }
            });
            animator.start();
        } else {
            ValueAnimator animator = ValueAnimator.ofFloat(startValue, targetValue);
            animator.setDuration(durationMillis);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Set when the animator starts, before the first update writes a value.
                    setText("0.0%");
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    if (groupThousands) {
                        // The animated Float is turned into a string and parsed back to double,
                        // then formatted with thousands grouping and one decimal before the
                        // percent sign is appended.
                        setText(NumberFormatter.getPatternFormat(",##0.0").format
                                (Double.parseDouble(animation.getAnimatedValue() + "")) + "%");
                        // When the animated value's string matches the target's string, the text
                        // is written again from targetValue itself.
                        if (animation.getAnimatedValue().toString().equalsIgnoreCase(targetValue + "")) {
                            setText(NumberFormatter.getPatternFormat(",##0.0").format
                                    (Double.parseDouble(targetValue + "")) + "%");
                        }
                    } else {
                        // Same as the grouped branch but without thousands separators.
                        setText(NumberFormatter.getPatternFormat("##0.0").format
                                (Double.parseDouble(animation.getAnimatedValue() + "")) + "%");
                        if (animation.getAnimatedValue().toString().equalsIgnoreCase(targetValue + "")) {
                            setText(NumberFormatter.getPatternFormat("##0.0").format
                                    (Double.parseDouble(targetValue + "")) + "%");
                        }
                    }

                    // Same completion check as integer mode: reset the flag and notify on the
                    // final frame.
                    if (animation.getAnimatedFraction() >= 1.0f) {
                        animating = 0;
                        if (endListener != null) {
                            endListener.onEnd();
                        }
                    }
                }
            });
            animator.start();
        }
    }

    final public RiseNumberTextView setNumber(float value) {
        System.out.println(value);
        this.targetValue = value;
        this.animationMode = 2;
        // Every setNumber restarts counting from 0, so the text rises from zero even when a
        // previous target is already shown.
        startValue = 0.00f;
        return this;
    }

    final public RiseNumberTextView useShortDuration() {
        // Lowers the duration from the 1000 ms default to 600 ms; it stays at 600 ms for later
        // animations on this view.
        this.durationMillis = 600;
        return this;
    }

    public interface OnEndListener {
        void onEnd();
    }

    OnEndListener endListener = null;

    public void setOnEnd(OnEndListener listener) {
        // Only one end listener is kept; setting another replaces it.
        this.endListener = listener;
    }

}
