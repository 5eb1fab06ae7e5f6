/*
 * Two entry points share one gesture state. onInterceptTouchEvent watches a gesture until it
 * passes the touch slop and decides whether to take it over. onTouchEvent then reports each move
 * as a y delta and, on lift, a velocity measured over the gesture. Both feed one VelocityTracker,
 * obtained on the first event and recycled on up or cancel. headerShown is set from outside, and
 * getStartY and getEndY give where the last gesture began and ended.
 */
package com.garvolio.oops.group.scroll;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns vertical drags on the group home into header moves. A drag is taken over when it goes up
 * while the header is shown, goes down while the current page's list stands at its top, or starts
 * on the header itself; each move is reported through onDragged and the lift through onReleased.
 */
public class DragHelper {

    /**
     * The home: whether the current page lets the header move, and where the header goes.
     */
    public interface ScrollCallback {

        boolean isViewBeingDragged(MotionEvent event);

        void onDragged(float x, float dragY);

        void onReleased(boolean fling, float yVelocity);
    }

    private final ScrollCallback callback;
    /**
     * Scaled to the screen by ViewConfiguration: the slop is in pixels, the fling speeds in pixels
     * per second.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Starts true; only setHeaderShown changes it.
     */
    private boolean headerShown = true;
    private boolean dragging;
    private float startX;
    private float startY;
    private float endY;
    /**
     * Y of the last reported point, so each onDragged gets the change since the previous move
     * rather than since the down.
     */
    private float lastY;

    public DragHelper(Context context, ScrollCallback callback) {
        this.callback = callback;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public boolean isHeaderShown() {
        return headerShown;
    }

    public void setHeaderShown(boolean headerShown) {
        this.headerShown = headerShown;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndY() {
        return endY;
    }

    /**
     * @param headerBottom the y below which a touch lands on the pages (header plus tabs)
     */
    public boolean onInterceptTouchEvent(MotionEvent ev, int headerBottom) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startX = ev.getX();
            startY = ev.getY();
            lastY = startY;
            endY = startY;
            dragging = false;
            obtainTracker(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            obtainTracker(ev);
            float dx = ev.getX() - startX;
            float dy = ev.getY() - startY;
            // A drag is taken only once vertical travel passes the slop and is larger than
            // horizontal travel. With a slop of 16, dx 5 and dy -20 while the header is shown
            // starts a drag, but dx 30 and dy -20 does not.
            if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                if (dy < 0 && headerShown) {
                    dragging = true;
                } else if (dy > 0 && callback.isViewBeingDragged(ev)) {
                    dragging = true;
                } else if (startY < headerBottom && !headerShown && dy > 0) {
                    dragging = true;
                }
                if (dragging) {
                    // Resetting lastY at takeover makes the first delta count from this point and
                    // not from the down, so the slop distance is not added to the header's first
                    // move.
                    lastY = ev.getY();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            endY = ev.getY();
            dragging = false;
            recycleTracker();
            break;
        default:
            break;
        }
        // Once set, it stays true for the rest of the gesture until up or cancel.
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent event) {
        obtainTracker(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startX = event.getX();
            startY = event.getY();
            lastY = startY;
            // A down arriving here resets the start and lastY, so later deltas count from this
            // point.
            return true;
        case MotionEvent.ACTION_MOVE:
            float y = event.getY();
            // Negative for an upward move: going from y 400 to y 390 reports -10.
            callback.onDragged(event.getX(), y - lastY);
            lastY = y;
            dragging = true;
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            endY = event.getY();
            float yVelocity = 0;
            if (velocityTracker != null) {
                // Units of 1000 give pixels per second, clamped to the maximum fling speed in
                // either direction.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                yVelocity = velocityTracker.getYVelocity();
            }
            // A fling only when the speed beats the platform minimum; yVelocity keeps its sign,
            // negative for upward.
            boolean fling = Math.abs(yVelocity) > minFlingVelocity;
            dragging = false;
            recycleTracker();
            callback.onReleased(fling, yVelocity);
            return true;
        default:
            return dragging;
        }
    }

    private void obtainTracker(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
