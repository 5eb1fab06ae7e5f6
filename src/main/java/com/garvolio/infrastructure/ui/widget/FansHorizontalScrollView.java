/*
 * Reports the start and end of each touch gesture on a horizontal scroller to an optional
 * listener. The scrolling flag makes the first down or move of a gesture fire onScrollStart once,
 * and the first up or cancel fire onScrollEnd once. Every event is still passed to
 * HorizontalScrollView, so scrolling itself is unchanged.
 */
package com.garvolio.infrastructure.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that tells scrollListener when the user starts dragging it sideways and
 * when the drag ends, so an enclosing pull-to-refresh can stay off meanwhile.
 */
public class FansHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollStateListener {
        void onScrollStart();

        void onScrollEnd();
    }

    /**
     * Public and may be null; each callback is skipped while it is.
     */
    public OnScrollStateListener scrollListener;

    private boolean scrolling = false;

    public FansHorizontalScrollView(Context context) {
        super(context);
    }

    public FansHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A down event alone triggers the start, so even a tap without movement produces a
                // start and end pair.
                if (!scrolling) {
                    scrolling = true;
                    if (scrollListener != null) {
                        scrollListener.onScrollStart();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    if (scrollListener != null) {
                        scrollListener.onScrollEnd();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
