/*
 * Extends a ViewPager to report, through a SwipeEdgeListener, when a finished drag pushes past the
 * first or last page, and swallows the argument and index exceptions that multi-touch can raise.
 * The constructor installs an inner forwarder as the real page-change listener; it relays
 * callbacks to any caller's listener and records the current page offset. The intercept and touch
 * handlers share lastMotionX and activePointerId to track one finger. On lift or cancel,
 * onTouchEvent compares the drag with the scroll bounds of the neighbouring pages, reporting only
 * when no page scroll is in progress.
 */
package com.garvolio.infrastructure.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class FansGroupViewPager extends ViewPager {

    /**
     * 滑动边缘判定
     */
    public interface SwipeEdgeListener {
        /**
         * @param edge
         *            0: 左边缘 1：右边缘
         */
        void onEdgeReached(int edge);
    }

    /**
     * Sits between ViewPager and the caller's listener so scrollOffset stays current whatever
     * listener is set.
     */
    private final class PageChangeForwarder implements ViewPager.OnPageChangeListener {

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            // positionOffset is the fraction toward the next page; a non-zero value tells
            // onTouchEvent a page is still moving, so no edge is reported.
            scrollOffset = positionOffset;
        }

        @Override
        public final void onPageScrollStateChanged(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(position);
            }
            // A call to onPageScrollStateChanged() with 0 (idle) clears scrollOffset, so a left-edge drag there is
            // reported at once.
            if (position == 0) {
                scrollOffset = 0;
            }
        }

        @Override
        public final void onPageSelected(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(state);
            }
        }
    }

    /**
     * Caller-supplied listener; may be null, in which case callbacks only update scrollOffset.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private static final int INVALID_POINTER = -1;
    private float scrollOffset;
    private final int touchSlop;
    /**
     * Id of the finger whose movement is measured, or INVALID_POINTER after a cancel.
     */
    private int activePointerId;
    /**
     * 左右滑动的边缘判定
     */
    private com.garvolio.infrastructure.ui.widget.viewpager.FansGroupViewPager.SwipeEdgeListener swipeListener;
    /**
     * X of the tracked finger where it went down, the start point for the drag distance.
     */
    private float lastMotionX;

    public FansGroupViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
        // Installed through super because the overridden setter below only stores the caller's
        // listener for forwarding.
        super.setOnPageChangeListener(new PageChangeForwarder());
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Replaces only the forwarding target; the forwarder installed by the constructor stays in
        // place.
        this.pageChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastMotionX = ev.getX();
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    // 继续按多指按下处理
                case 5:
                    // Also reached by fall-through from a plain down, where the action index is 0,
                    // so the same first-pointer values are written again; for an extra finger
                    // (action 5) that new finger becomes the tracked one.
                    final int index = MotionEventCompat.getActionIndex(ev);
                    lastMotionX = MotionEventCompat.getX(ev, index);
                    activePointerId = MotionEventCompat.getPointerId(ev, index);
                    break;
                default:
                    break;
            }
            // Interception itself is left to ViewPager; this method only records the start point.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // After a swallowed exception the event is not intercepted.
        return false;
    }

    /**
     * 吞掉多指触摸时 ViewPager 可能抛出的异常
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // false here reports the event as unhandled.
        return false;
    }

    /**
     * 左右边缘滑动判定
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ViewPager does its paging first; the code below only decides whether to report an edge,
        // and ViewPager's return value is not used.
        super.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();

                lastMotionX = x;
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (activePointerId != INVALID_POINTER) {
                    // The tracked finger's index is looked up again, since it can differ from its
                    // index at touch-down.
                    final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                    final float x = MotionEventCompat.getX(event, pointerIndex);
                    // dX is positive for a leftward drag; adding the current scroll gives where
                    // the content would be if it followed the whole drag.
                    final float dX = lastMotionX - x;
                    final float iScrollX = getScrollX();

                    // Example: width 1000, no margin, three pages, page 0: leftBound is max(0,
                    // -1000) = 0 and rightBound is min(1, 2) * 1000 = 1000. A rightward drag from
                    // x 100 to 400 with getScrollX() 0 gives scrollX -300, below 0, so edge 0 is
                    // reported. On page 2 the bounds are 1000 and 2000, and a 300-pixel leftward
                    // drag from scroll 2000 gives 2300, so edge 1 is reported.
                    int pageWidth = getWidth() + getPageMargin();
                    // Requires an adapter to be set, since getAdapter() is used without a check.
                    int lastPage = getAdapter().getCount() - 1;
                    int currentPage = getCurrentItem();
                    float leftBound = Math.max(0, (currentPage - 1) * pageWidth);
                    float rightBound = Math.min(currentPage + 1, lastPage) * pageWidth;

                    final float scrollX = dX + iScrollX;

                    if (scrollOffset == 0.0) {
                        if (scrollX < leftBound) {
                            // leftBound is 0 only on the first or second page, so going below it
                            // on later pages reports nothing.
                            if (leftBound == 0 && swipeListener != null) {
                                swipeListener.onEdgeReached(0);
                            }
                        } else if (scrollX > rightBound) {
                            // rightBound equals the last page's offset only on the last or
                            // second-to-last page, so edge 1 is limited to those.
                            if (rightBound == lastPage * pageWidth && swipeListener != null) {
                                swipeListener.onEdgeReached(1);
                            }
                        }
                    } else {
                        // While a page is still settling, the start point moves to this position
                        // instead.
                        lastMotionX = x;
                    }
                }
                // 只有取消时才重置手指
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    activePointerId = INVALID_POINTER;
                }
                break;
            case 5: {
                final int index = MotionEventCompat.getActionIndex(event);
                final float x = MotionEventCompat.getX(event, index);
                lastMotionX = x;
                activePointerId = MotionEventCompat.getPointerId(event, index);
                break;
            }
            case 6:
                // Action 6 is a finger lifting while others stay down; its index comes from the
                // action's index bits.
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (MotionEventCompat.getPointerId(event, pointerIndex) == activePointerId) {
                    // If the tracked finger lifts, tracking moves to index 1 when index 0 lifted,
                    // otherwise to index 0.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastMotionX = event.getX(newPointerIndex);
                    activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                }
                break;
        }

        // Always claims the event, so touches reaching this view are not returned to the parent as
        // unhandled.
        return true;
    }

    /**
     * Null turns edge reports off.
     */
    public void setMyDirectListener(FansGroupViewPager.SwipeEdgeListener swipeListener) {
        this.swipeListener = swipeListener;

    }

}
