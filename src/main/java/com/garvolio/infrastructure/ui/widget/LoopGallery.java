/*
 * Advances a RecyclerView one item at a time while it is visible and auto-scroll is on. A
 * java.util.Timer on its own thread ticks every 10 s and calls scheduleNextScroll, which posts a
 * message to a shared static Handler that performs the smooth scroll. Hiding or detaching the view
 * cancels the timer, and lock guards the timer field across these callbacks.
 */
package com.garvolio.infrastructure.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * RecyclerView that can advance by itself. While visible with auto-scroll on, it moves one step
 * every 10 s by smooth-scrolling to the next item.
 */
public class LoopGallery extends RecyclerView {

    /**
     * One handler serves every instance; each message carries its gallery in msg.obj, which also
     * lets removeMessages target only that gallery's messages.
     */
    private static Handler scrollHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            LoopGallery gallery = (LoopGallery) msg.obj;
            Log.d("cluo", "mhandler >>>>>>");
            View first = gallery.getChildAt(0);
            if (first != null) {
                // The target is the adapter position of the first attached child plus one, e.g.
                // first child at item 4 scrolls to item 5; with no children attached nothing
                // happens.
                gallery.smoothScrollToPosition(gallery.getChildAdapterPosition(first) + 1);
            }
        }
    };

    private OnItemScrollChangeListener itemScrollListener;
    private boolean autoScroll = false;
    private Timer scrollTimer = null;
    /**
     * Written under lock but read by the timer thread without it, so it is volatile.
     */
    volatile boolean paused = false;
    private Object lock = new Object();
    private View firstChild;

    public interface OnItemScrollChangeListener {
    }

    public LoopGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置自动滚屏
     */
    public void setIsAutoScroll(boolean isScroll) {
        autoScroll = isScroll;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.d("cluo", "-----visibility--" + visibility);

        if (!autoScroll) {
            return;
        }

        if (visibility == View.VISIBLE) {
            synchronized (lock) {
                paused = false;
                // At most one timer exists at a time; repeated VISIBLE callbacks only clear
                // paused.
                if (scrollTimer == null) {
                    scrollTimer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public final void run() {
                            if (paused == false) {
                                Log.d("cluo", "next---->>>");
                                scheduleNextScroll();
                            }
                        }
                    };
                    // First tick after 10 s, then every 10 s at a fixed rate.
                    scrollTimer.scheduleAtFixedRate(task, 10000, 10000);
                }
            }
        } else if (visibility == View.GONE || visibility == View.INVISIBLE) {
            synchronized (lock) {
                paused = true;
                if (scrollTimer != null) {
                    // A cancelled Timer cannot be scheduled again, so the field is nulled and the
                    // next VISIBLE builds a fresh one.
                    scrollTimer.cancel();
                    scrollTimer = null;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (lock) {
            paused = true;
            if (scrollTimer != null) {
                scrollTimer.cancel();
                scrollTimer = null;
            }
        }
        // Also drops a step the timer queued just before cancellation, so the handler does not
        // scroll a detached view.
        scrollHandler.removeMessages(0, this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Caches the first attached child after every layout pass.
        firstChild = this.getChildAt(0);
        if (itemScrollListener != null) {
            getChildAdapterPosition(firstChild);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);
        return result;
    }

    //指定后面滑动
    public final void scheduleNextScroll() {
        // Replacing any pending step for this gallery keeps at most one queued; the scroll runs on
        // the handler's thread 200 ms later.
        scrollHandler.removeMessages(0, LoopGallery.this);
        Message msg = scrollHandler.obtainMessage(0, LoopGallery.this);
        scrollHandler.sendMessageDelayed(msg, 200);
    }

    public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
        this.itemScrollListener = listener;
    }
}
