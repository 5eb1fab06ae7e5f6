package com.garvolio.oops.dynamic.slide;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Vertical drag between the card pager and the hot area above it. While the cards show, a
 * downward drag on the first card is taken and reported as onVerticalDrag; while the hot area
 * shows, an upward drag is taken and reported as onScrollerDrag. On release the listener gets
 * whether it was a fling and the vertical velocity (px/s), and decides where the views settle
 * (and tells the controller through setHotAreaShown).
 */
public final class DynamicSlideController {

    public interface DynamicSlideListener {
        /** Asks the page to reload its cards. */
        void requestRefresh();

        boolean isAtFirstPage();

        void onVerticalDrag(float lastY, float offsetY);

        void onScrollerDrag(float lastY, float offsetY);

        void onDragRelease(boolean flingFlag, float velocityY);
    }

    private final DynamicSlideListener listener;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private VelocityTracker velocityTracker;
    private boolean hotAreaShown;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastY;

    public DynamicSlideController(Context context, DynamicSlideListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public boolean isHotAreaShown() {
        return hotAreaShown;
    }

    public void setHotAreaShown(boolean shown) {
        this.hotAreaShown = shown;
    }

    /**
     * Whether the drag that ev belongs to is taken from the children. scrollDistance is the
     * height the views travel; nothing is taken while it is 0.
     */
    public boolean interceptTouch(MotionEvent ev, int scrollDistance) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollDistance <= 0) {
                    return false;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (hotAreaShown ? dy < 0 : (dy > 0 && listener.isAtFirstPage())) {
                        dragging = true;
                        lastY = ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return dragging;
    }

    /**
     * Moves the views with a taken drag and reports its release.
     */
    public boolean processTouch(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float offsetY = y - lastY;
                if (hotAreaShown) {
                    listener.onScrollerDrag(lastY, offsetY);
                } else {
                    listener.onVerticalDrag(lastY, offsetY);
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float velocityY = 0;
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    velocityY = velocityTracker.getYVelocity();
                }
                dragging = false;
                recycleVelocityTracker();
                listener.onDragRelease(Math.abs(velocityY) > minFlingVelocity, velocityY);
                return true;
            default:
                return dragging;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
