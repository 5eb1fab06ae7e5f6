/*
 * RelativeLayout that draws each child clipped to a circle around (pivotX, pivotY) with radius
 * rippleRadius, so children show only inside that circle. showRipple and hideRipple use
 * ObjectAnimator to animate rippleRadius between 0 and finalRadius over 160ms. The animator calls
 * setRippleRadius by its property name, and each call invalidates the layout so drawChild redraws
 * with the new clip. Callers set the pivot and final radius before showing. hideRipple reports the
 * end of its animation to inListener.
 */
package com.garvolio.oops.group.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

public class RippleLayout extends RelativeLayout {
    /**
     * Starts at 0, so the children are fully clipped and invisible until showRipple grows the
     * circle.
     */
    private float rippleRadius;
    private float pivotX;
    private float pivotY;

    /**
     * Reused for every child on every draw, so drawing does not allocate a new path each time.
     */
    private Path ripplePath = new Path();
    private Paint ripplePaint;
    /**
     * Defaults to 0, so showRipple animates from 0 to 0 and reveals nothing unless setFinalRadius
     * is called first.
     */
    private int finalRadius = 0;

    public RippleLayout(Context context) {
        this(context, null);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);
        ripplePaint.setStyle(Paint.Style.FILL);
        ripplePaint.setColor(getResources().getColor(android.R.color.white));
    }

    /**
     * The pivot setters do not invalidate, so a new centre takes effect at the next redraw, such
     * as one caused by setRippleRadius.
     */
    public void setRipplePivotX(float x) {
        pivotX = x;
    }

    public void setRipplePivotY(float y) {
        pivotY = y;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret;
        final int clipPathIndex = canvas.save();
        ripplePath.reset();
        ripplePath.addCircle(pivotX, pivotY, rippleRadius, Path.Direction.CW);
        canvas.clipPath(ripplePath);
        ret = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(clipPathIndex);
        return ret;
    }

    public final void showRipple() {
        // The property name "rippleRadius" is resolved to setRippleRadius(float); renaming or
        // changing that setter stops the animation from having any effect.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rippleRadius", 0, finalRadius);
        animator.setDuration(160);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    public RippleOutAnimationListener outListener;
    public RippleAnimationCallback inListener;
    /**
     * The animation always starts at finalRadius, not the current radius, so calling this during
     * showRipple makes the circle jump to full size first.
     */
    public final void hideRipple() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rippleRadius", finalRadius, 0);
        animator.setDuration(160);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android calls onAnimationEnd after a cancel as well, so inListener is notified
                // whether the hide finishes or is cancelled.
                if (inListener != null){
                    inListener.onRippleFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * 设置圆的半径
     */
    public void setFinalRadius(int radius) {
        finalRadius = radius;
    }

    /**
     * 设置波纹的半径
     */
    public void setRippleRadius(float radius) {
        // invalidate makes the layout redraw, so drawChild clips to the new radius on each
        // animation frame.
        rippleRadius = radius;
        invalidate();
    }

    public void setRippleOutAnimationListener(RippleOutAnimationListener outListener){
        this.outListener = outListener;
    }

    public void setRippleInAnimationListener(RippleAnimationCallback inListener){
        this.inListener = inListener;
    }


    public interface RippleOutAnimationListener {
    }

    public interface RippleAnimationCallback {
        /**
         * Called once at the end of each hideRipple animation, only if a listener is set at that
         * moment.
         */
        void onRippleFinished();
    }
}
