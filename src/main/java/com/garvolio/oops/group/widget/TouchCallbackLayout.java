/*
 * Frame layout that hands both touch handling and touch interception to an optional listener,
 * calling LogHub.uprootAll() before each forwarded event; with no listener set it behaves as a
 * plain FrameLayout.
 */
package com.garvolio.oops.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.garvolio.infrastructure.log.LogHub;

public class TouchCallbackLayout extends FrameLayout {
    public void setTouchEventListener(TouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    private TouchEventListener touchEventListener;

    public TouchCallbackLayout(Context context) {
        super(context);
    }

    public TouchCallbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchCallbackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener's result replaces the default handling; returning false means this layout
        // does not consume the event.
        if (touchEventListener != null) {
            LogHub.uprootAll();
            return touchEventListener.onTouch(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true from onInterceptTouch takes the gesture from the child views, so its
        // later events go to onTouchEvent.
        if (touchEventListener != null) {
            LogHub.uprootAll();
            return touchEventListener.onInterceptTouch(event);
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    public interface TouchEventListener {
        boolean onTouch(MotionEvent event);
        boolean onInterceptTouch(MotionEvent event);
    }
}
