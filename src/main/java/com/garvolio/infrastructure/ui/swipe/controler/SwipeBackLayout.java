/*
 * Wraps an activity's decor content so it can be dragged away from an edge to close the activity.
 * attachToActivity moves the decor's first child into this layout. Touch events then go through a
 * ViewDragHelper whose callback captures that child only if the touch began on an enabled edge,
 * records that edge in trackedEdge, and clamps movement to the one axis and direction that edge
 * allows. Each position change recomputes scrollPercent as the moved fraction of width or height,
 * and the activity finishes without a transition once it reaches 1. On release the child settles
 * fully off-screen or back to zero, and computeScroll drives that settle frame by frame.
 */
package com.garvolio.infrastructure.ui.swipe.controler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the content of an activity. A drag that starts at a tracked edge moves the content with
 * the finger; released past a third of the width (or flung) it slides off and the activity
 * finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    /** Edges, as in ViewDragHelper: 1 left, 2 right, 8 bottom. */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;

    /**
     * A release with zero velocity along the drag axis slides off only when more than this
     * fraction has moved: on a 1080 px wide content, more than 360 px.
     */
    private static final float SCROLL_THRESHOLD = 1 / 3f;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private int edgeFlags = EDGE_LEFT;
    /**
     * Edge of the active or last captured drag; 0 until the first capture.
     */
    private int trackedEdge;
    private boolean enableGesture = true;
    /** Cleared by children that scroll themselves, so a drag inside them is left to them. */
    private boolean handleScrollEvent = true;
    /**
     * Moved fraction of the content, 0 at rest and 1 when fully off-screen.
     */
    private float scrollPercent;
    /**
     * Keeps finish from being called again while the position keeps changing after reaching 100%.
     */
    private boolean finishing;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        float density = getResources().getDisplayMetrics().density;
        // ViewDragHelper reports flings slower than 400 dp per second as zero velocity, so for
        // those the threshold in onViewReleased decides.
        dragHelper.setMinVelocity(400 * density);
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
        // The helper must also be told, or it would keep reporting touches only on the previously
        // enabled edges.
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /**
     * The edge the current or last drag started from (EDGE_LEFT, EDGE_RIGHT...). Before any touch
     * it is the first enabled edge.
     */
    public int getTrackedEdge() {
        if (trackedEdge != 0) {
            return trackedEdge;
        }
        if ((edgeFlags & EDGE_LEFT) != 0) {
            return EDGE_LEFT;
        }
        if ((edgeFlags & EDGE_RIGHT) != 0) {
            return EDGE_RIGHT;
        }
        // Yields EDGE_BOTTOM if it is enabled, otherwise 0 when no edge is enabled.
        return edgeFlags & EDGE_BOTTOM;
    }

    public void shouldHandleScrollEvent(boolean handle) {
        handleScrollEvent = handle;
    }

    /**
     * Moves the activity's decor content into this layout.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Returns early when the decor is empty or this layout already sits first in it, so a
        // repeated call does not reparent the content again.
        if (decor.getChildCount() == 0 || decor.getChildAt(0) == this) {
            return;
        }
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        // The content gets an opaque background so the window beneath does not show through it;
        // white is used only when it has none.
        if (decorChild.getBackground() == null) {
            decorChild.setBackgroundColor(Color.WHITE);
        }
        addView(decorChild);
        contentView = decorChild;
        // Added only after the child was detached from the decor, since a view can have only one
        // parent.
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Children that scroll themselves clear handleScrollEvent so their own drags are not taken
        // over.
        if (!enableGesture || !handleScrollEvent || contentView == null) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || contentView == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Always consumes the event while enabled, so the helper receives the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle started in onViewReleased; each true result schedules another frame.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            if (view != contentView) {
                return false;
            }
            // Edges are checked in the order left, right, bottom, so when several are touched and
            // enabled the first in that order wins.
            if (dragHelper.isEdgeTouched(EDGE_LEFT, pointerId) && (edgeFlags & EDGE_LEFT) != 0) {
                trackedEdge = EDGE_LEFT;
                return true;
            }
            if (dragHelper.isEdgeTouched(EDGE_RIGHT, pointerId) && (edgeFlags & EDGE_RIGHT) != 0) {
                trackedEdge = EDGE_RIGHT;
                return true;
            }
            if (dragHelper.isEdgeTouched(EDGE_BOTTOM, pointerId) && (edgeFlags & EDGE_BOTTOM) != 0) {
                trackedEdge = EDGE_BOTTOM;
                return true;
            }
            return false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range tells the helper horizontal dragging is possible; with only the
            // bottom edge enabled it is reported as zero.
            return (edgeFlags & (EDGE_LEFT | EDGE_RIGHT)) != 0 ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return (edgeFlags & EDGE_BOTTOM) != 0 ? getHeight() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (trackedEdge == EDGE_LEFT) {
                // Left edge: the content moves right only, between 0 and its own width.
                return Math.min(child.getWidth(), Math.max(left, 0));
            }
            if (trackedEdge == EDGE_RIGHT) {
                // Right edge: the content moves left only, between minus its width and 0.
                return Math.min(0, Math.max(left, -child.getWidth()));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (trackedEdge == EDGE_BOTTOM) {
                // Bottom edge: the content moves up only, between minus its height and 0.
                return Math.min(0, Math.max(top, -child.getHeight()));
            }
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (trackedEdge == EDGE_BOTTOM) {
                // Example: a top of -600 on a 1200 px high content gives 0.5.
                scrollPercent = Math.abs((float) top / contentView.getHeight());
            } else {
                scrollPercent = Math.abs((float) left / contentView.getWidth());
            }
            invalidate();
            if (scrollPercent >= 1 && !finishing && activity != null && !activity.isFinishing()) {
                finishing = true;
                // The content is already off-screen, so the window transition is switched off.
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int height = releasedChild.getHeight();
            int left = 0;
            int top = 0;
            if (trackedEdge == EDGE_LEFT) {
                // A rightward fling always completes the swipe and a leftward one always cancels
                // it; with zero velocity the position decides.
                left = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? width : 0;
            } else if (trackedEdge == EDGE_RIGHT) {
                left = xvel < 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? -width : 0;
            } else if (trackedEdge == EDGE_BOTTOM) {
                // Bottom edge: an upward fling, toward a negative top, finishes the swipe.
                top = yvel < 0 || (yvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? -height : 0;
            }
            // Only starts the animation; computeScroll drives it, and onViewPositionChanged
            // finishes the activity when it reaches 100%.
            dragHelper.settleCapturedViewAt(left, top);
            invalidate();
        }
    }
}
