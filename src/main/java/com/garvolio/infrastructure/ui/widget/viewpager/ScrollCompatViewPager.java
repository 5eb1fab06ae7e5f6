/*
 * Keeps a ViewPager nested in a scrollable parent in control of horizontal drags. On touch-down it
 * asks the parent not to intercept. During a move it hands the gesture back only once the finger
 * travels more than 5 pixels outward from the first or last page. Lift or cancel always allows
 * interception again.
 */
package com.garvolio.infrastructure.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌套在可滑动的父容器中时，只在首页或末页向外滑动时才把事件交还给父容器
 */
public class ScrollCompatViewPager extends ViewPager {

    /**
     * Touch-down x, not updated on moves, so the 5-pixel test measures total travel from the down
     * point.
     */
    private float lastMotionX;
    /**
     * True from touch-down until the gesture is handed back, so the hand-back happens at most once
     * per gesture.
     */
    private boolean scrollEnabled = false;

    public ScrollCompatViewPager(Context context) {
        super(context);
    }

    public ScrollCompatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (getAdapter() == null || getAdapter().getCount() <= 0) { // 非有效状态下还是让parents处理
            getParent().requestDisallowInterceptTouchEvent(false);
            return super.dispatchTouchEvent(ev);
        }
        final float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollEnabled = true;
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollEnabled) {
                    // Example: on item 0, a move from x 100 to 106 gives 6, over 5, so the parent
                    // may take over.
                    if (x - lastMotionX > 5 && getCurrentItem() == 0) { // 向右滑动
                        scrollEnabled = false;
                        getParent().requestDisallowInterceptTouchEvent(false); // 交还给父容器
                    }
                    if (x - lastMotionX < -5 && getCurrentItem() == getAdapter().getCount() - 1) { // 向左滑动
                        scrollEnabled = false;
                        getParent().requestDisallowInterceptTouchEvent(false); // 交还给父容器
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
