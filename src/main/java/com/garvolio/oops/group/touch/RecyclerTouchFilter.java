/*
 * Decides whether a touch lands on a RecyclerView that is scrolled to its top. It places the list
 * in screen coordinates and tests the raw touch point against those bounds. It then requires the
 * first visible item to be position 0, with its top at or below the top padding. The location
 * array and Rect are reused on each call.
 */
package com.garvolio.oops.group.touch;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * 容器内，listView 边缘的 touch 事件过滤器
 */
public final class RecyclerTouchFilter {

    private final int[] location = new int[2];
    private final Rect bounds = new Rect();

    /**
     * listView 是否 触及了顶部
     */
    public final boolean isTouchAtListTop(MotionEvent ev, RecyclerView listView) {
        // A missing or empty adapter counts as at the top, wherever the touch lands.
        if (listView.getAdapter() == null || listView.getAdapter().getItemCount() == 0)
            return true;
        listView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // Screen coordinates are used to match getRawX and getRawY.
        bounds.set(left, top, left + listView.getWidth(), top + listView.getHeight());
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        if (bounds.contains(x, y)) {
            boolean touchAtTop = false;
            int firstVisibleItem = left;
            int firstItemTop = top;
            //手势过滤
            if (listView.getAdapter().getItemCount() == 0) {
                touchAtTop = true;
            } else {
                // The cast requires a LinearLayoutManager. Any first visible position other than
                // 0, or a missing child 0, leaves the result false.
                firstVisibleItem = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstVisibleItem == 0) {
                    //列表滑动到顶部了
                    final View topChildView = listView.getChildAt(0);
                    if (topChildView != null) {
                        firstItemTop = topChildView.getTop();
                        // With a top padding of 8, a first child at top 8 counts as at the top,
                        // while one at 3 is partly scrolled off and does not.
                        touchAtTop = (firstItemTop >= listView.getPaddingTop());
                    }
                }
            }
            return touchAtTop;
        }
        return false;
    }
}
