/*
 * Draws a circular button that shows a short ripple when pressed. onDraw first fills a circle
 * inscribed in the view with circlePaint. While rippleRadius is positive, it then draws a
 * translucent circle around the last touch-down point, and finally draws the icon centred and no
 * larger than the circle's radius. Each touch-down starts a 300 ms animator that grows
 * rippleRadius from 0 to the view's larger side and resets it to 0 on the last frame, invalidating
 * at each step. The event then goes to View's normal handling, so clicks still fire.
 */
package com.garvolio.infrastructure.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round floating button: a filled circle in its background colour with an icon in the middle; a
 * press spreads a light ripple from the touch point.
 */
public class FloatingRippleButton extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable icon;
    private float rippleX;
    private float rippleY;
    private float rippleRadius;

    public FloatingRippleButton(Context context) {
        super(context);
        init();
    }

    public FloatingRippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Default fill until setBackgroundColor changes it; the ripple colour is a translucent
        // white.
        circlePaint.setColor(0xFF333333);
        ripplePaint.setColor(0x40FFFFFF);
        // Clickable so super.onTouchEvent consumes the gesture and delivers clicks.
        setClickable(true);
    }

    /**
     * Fills the circle, not the whole rectangle.
     */
    @Override
    public void setBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setDrawableIcon(Drawable drawable) {
        icon = drawable;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            rippleX = event.getX();
            rippleY = event.getY();
            ValueAnimator animator = ValueAnimator.ofFloat(0f, Math.max(getWidth(), getHeight()));
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rippleRadius = (Float) animation.getAnimatedValue();
                    // The last frame clears the ripple so it disappears instead of staying at full
                    // size.
                    if (animation.getAnimatedFraction() >= 1f) {
                        rippleRadius = 0;
                    }
                    invalidate();
                }
            });
            animator.start();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (rippleRadius > 0) {
            canvas.save();
            // The ripple is clipped to the view's rectangle, not to the circle.
            canvas.clipRect(0, 0, getWidth(), getHeight());
            // Capped at twice the circle radius, which equals the view's smaller side.
            canvas.drawCircle(rippleX, rippleY, Math.min(rippleRadius, radius * 2), ripplePaint);
            canvas.restore();
        }
        if (icon != null) {
            // Icon size is its intrinsic size, or the circle radius when it has none, and never
            // more than the radius: a 48 px icon in a 56 px view (radius 28) is drawn 28 px wide.
            int w = Math.min(icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) radius, (int) radius);
            int h = Math.min(icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) radius, (int) radius);
            icon.setBounds((int) (cx - w / 2f), (int) (cy - h / 2f), (int) (cx + w / 2f), (int) (cy + h / 2f));
            icon.draw(canvas);
        }
    }
}
