/*
 * Keeps a horizontal scroller from fighting the host activity's swipe-back gesture. On each
 * touch-down it tells the host's swipe-back layout whether to handle the drag. It allows that only
 * when the left edge is tracked and the content sits at its leftmost position. On lift or cancel
 * it sets handling back to true. Every event still goes on to normal dispatch.
 */
package com.garvolio.infrastructure.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.MasterThemeContext;
import com.garvolio.infrastructure.ui.swipe.app.SwipeBackHost;

/**
 * 让横向滚动控件兼容 swipeback：从左边缘侧滑时，只有滚动到最左端才交给侧滑返回处理。
 */
public class SwipeToBackCompactHorizontalScrollView extends FansHorizontalScrollView {
    public SwipeToBackCompactHorizontalScrollView(Context context) {
        this(context, null);
    }

    public SwipeToBackCompactHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToBackCompactHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no child there is nothing to scroll, so the swipe-back layout is left untouched.
        if (getChildCount() == 0) {
            return super.dispatchTouchEvent(ev);
        }
        // The host is either the context itself or the base context behind a MasterThemeContext
        // wrapper; any other context leaves it null, and only normal dispatch runs.
        SwipeBackHost baseSwipeContext = null;
        if (getContext() instanceof MasterThemeContext) {
            MasterThemeContext context = (MasterThemeContext) getContext();
            if (context.getBaseContext() instanceof BaseSwipeActivity) {
                baseSwipeContext = (SwipeBackHost) context.getBaseContext();
            }
        } else if (getContext() instanceof BaseSwipeActivity) {
            baseSwipeContext = (SwipeBackHost) getContext();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (baseSwipeContext != null) {
                    // 1: 左边缘
                    if (baseSwipeContext.getSwipeBackLayout() != null && baseSwipeContext.getSwipeBackLayout().getTrackedEdge() == 1) {
                        // getScrollX() of 0 means the content cannot move further right, so a
                        // left-edge drag may go to swipe-back; any scrolled position keeps the
                        // drag for the scroller.
                        baseSwipeContext.getSwipeBackLayout().shouldHandleScrollEvent(getScrollX() == 0);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (baseSwipeContext != null) {
                    if (baseSwipeContext.getSwipeBackLayout() != null) {
                        // Resetting on both lift and cancel keeps a blocked state from carrying
                        // into the next gesture.
                        baseSwipeContext.getSwipeBackLayout().shouldHandleScrollEvent(true);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
