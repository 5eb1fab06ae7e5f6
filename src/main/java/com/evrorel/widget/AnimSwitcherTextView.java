/*
 * Shows a number by counting up to it: start() sets the text a few values below the target, then a
 * ValueAnimator steps through each integer, and every new value slides up from half the view's
 * height while fading in. setNumber must be called before start(), which restarts any count
 * already running.
 */
package com.evrorel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that counts up to a number: each step slides the new value in from below.
 */
public class AnimSwitcherTextView extends TextView {

    /**
     * Marker for the owner of the count-up animation.
     */
    public interface OnSwitcherAnimListener {
    }

    /**
     * The count starts this many steps below the target.
     */
    private static final int STEPS = 5;
    /**
     * Milliseconds per counted value; the fade-in slide of each new value takes half of this.
     */
    private static final long STEP_DURATION = 200;

    private OnSwitcherAnimListener switcherAnimListener;
    private int number;
    private ValueAnimator animator;

    public AnimSwitcherTextView(Context context) {
        super(context);
    }

    public AnimSwitcherTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimSwitcherTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSwitcherAnimListener(OnSwitcherAnimListener listener) {
        this.switcherAnimListener = listener;
    }

    public AnimSwitcherTextView setNumber(int number) {
        this.number = number;
        return this;
    }

    /**
     * Counts from number - 5 up to number, one slide per value.
     */
    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        // Clamped at 0, so number 3 counts 0, 1, 2, 3 over 600 ms, while number 12 counts 7 to 12
        // over 1000 ms.
        final int from = Math.max(0, number - STEPS);
        setText(String.valueOf(from));
        animator = ValueAnimator.ofInt(from, number);
        animator.setDuration(STEP_DURATION * (number - from));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The animator reports every frame, so remembering the last shown value keeps a slide
            // from restarting until the integer actually changes.
            private int shown = from;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (value != shown) {
                    shown = value;
                    setText(String.valueOf(value));
                    setTranslationY(getHeight() / 2f);
                    setAlpha(0f);
                    animate().translationY(0).alpha(1f).setDuration(STEP_DURATION / 2).start();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the count so it no longer sets text on a view that has left the window.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
