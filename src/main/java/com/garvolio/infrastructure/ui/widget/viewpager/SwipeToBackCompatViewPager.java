/*
 * Adds swipe-back awareness on top of ScrollCompatViewPager's touch handling. On touch-down it
 * finds the swipe-back host and reads which edge its layout tracks. The layout may handle the drag
 * only on the first item for edge 1 or the last item for edge 2. Lift or cancel sets handling back
 * to true, and the parent class still decides interception.
 */
package com.garvolio.infrastructure.ui.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.MasterThemeContext;
import com.garvolio.infrastructure.ui.swipe.app.SwipeBackHost;

/**
 * 让 ViewPager 兼容侧滑返回：只在首页（左边缘）或末页（右边缘）时交给侧滑返回处理滑动。
 */
public class SwipeToBackCompatViewPager extends ScrollCompatViewPager {

    public SwipeToBackCompatViewPager(Context context) {
        this(context, null);
    }

    public SwipeToBackCompatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The host is the context itself or the base context behind a MasterThemeContext;
        // otherwise it stays null and nothing is changed.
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
                    int trackEdge = baseSwipeContext.getSwipeBackLayout().getTrackedEdge();
                    // 1: 左边缘, 2: 右边缘
                    if (trackEdge == 1) {
                        // Item 0 has no page to its left, so a left-edge drag can go to
                        // swipe-back.
                        baseSwipeContext.getSwipeBackLayout().shouldHandleScrollEvent(getCurrentItem() == 0);
                    } else if (trackEdge == 2 && getAdapter() != null) {
                        int count = getAdapter().getCount();
                        // Example: with getCount() returning 3, right-edge swipe-back is handled only on
                        // item 2.
                        baseSwipeContext.getSwipeBackLayout().shouldHandleScrollEvent(getCurrentItem() == count - 1);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (baseSwipeContext != null) {
                    // Restores the default so the next gesture starts with swipe-back allowed.
                    baseSwipeContext.getSwipeBackLayout().shouldHandleScrollEvent(true);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
