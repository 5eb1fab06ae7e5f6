/*
 * Lets a vertical scroll view be dragged past either end with a rubber-band effect. On each move,
 * onTouchEvent decides whether the gesture is a pull: the content already rests at the top and the
 * finger moves down, or it rests at the bottom and the finger moves up. While pulling, half the
 * finger travel is added to offset and pushed into a Rebound spring as its current value, and the
 * spring listener copies that value to the first child's translationY. On release or cancel the
 * spring's end value becomes zero, so the same listener animates the child back. lastY is shared
 * by the intercept and touch handlers, so the first move delta is measured from the down point.
 */
package com.garvolio.infrastructure.ui.springscroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

/**
 * ScrollView that can be pulled past its top or bottom: the content follows the finger at half
 * the distance and springs back into place when released.
 */
public class SpringScrollView extends ScrollView {

    /**
     * Fraction of the finger's travel applied to the content: a 100 px drag moves it 50 px.
     */
    private static final float DRAG_RATIO = 0.5f;

    private final Spring spring;
    private float lastY;
    private boolean pulling;
    /**
     * Translation of the content accumulated during a pull, in pixels; it is reset to zero when a
     * pull ends.
     */
    private float offset;
    /**
     * Sign of the first delta of the current pull: +1 when pulled down from the top, -1 when
     * pulled up from the bottom.
     */
    private float direction;

    public SpringScrollView(Context context) {
        this(context, null);
    }

    public SpringScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform edge glow is turned off, leaving the spring translation as the only
        // overscroll feedback.
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Origami tension 40 and friction 7 set how stiff and how damped the return movement is.
        spring = SpringSystem.create().createSpring()
                .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40, 7));
        // Fires for every spring change, both the direct setCurrentValue during a pull and each
        // animation step after release, so the child always follows the spring.
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring s) {
                View content = getContent();
                if (content != null) {
                    content.setTranslationY((float) s.getCurrentValue());
                }
            }
        });
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean atTop() {
        return getScrollY() <= 0;
    }

    private boolean atBottom() {
        View content = getContent();
        // With no child, or content no taller than the view, this counts as being at the bottom,
        // so an upward pull can start right away.
        return content == null || getScrollY() + getHeight() >= content.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Records the down point here too, because when a child consumes the down event
            // onTouchEvent never receives it, yet later moves still need a starting y.
            lastY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                float dy = y - lastY;
                lastY = y;
                // A pull starts only when moving toward the edge the content already rests on;
                // once started, every move belongs to it until it ends.
                if (pulling || (dy > 0 && atTop()) || (dy < 0 && atBottom())) {
                    if (!pulling) {
                        pulling = true;
                        direction = Math.signum(dy);
                    }
                    // Example: at the top, a 20 px downward move adds 10 to offset.
                    offset += dy * DRAG_RATIO;
                    // Pushed back past its resting place: the pull ends and scrolling resumes.
                    if (Math.signum(offset) != direction) {
                        offset = 0;
                        pulling = false;
                    }
                    spring.setCurrentValue(offset);
                    // Consuming the move keeps ScrollView from scrolling during the pull; once the
                    // pull has ended, the move falls through to super and normal scrolling
                    // resumes.
                    if (pulling) {
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    offset = 0;
                    // The spring animates from the last offset back to zero, and its listener
                    // moves the child home; the up event is consumed rather than passed to
                    // ScrollView.
                    spring.setEndValue(0);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
