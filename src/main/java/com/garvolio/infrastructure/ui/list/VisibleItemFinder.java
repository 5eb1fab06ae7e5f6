/*
 * Finds the adapter position of a visible child by scanning the RecyclerView's children against
 * the padded viewport, using an OrientationHelper for the layout's scroll axis.
 */
package com.garvolio.infrastructure.ui.list;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 查找RecyclerView中可见项的位置
 */
public final class VisibleItemFinder {

    final RecyclerView recyclerView;
    /**
     * Captured once at construction, so a layout manager set later is not seen.
     */
    final RecyclerView.LayoutManager layoutManager;

    private VisibleItemFinder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static VisibleItemFinder of(RecyclerView lv) {
        if (lv == null) {
            throw new NullPointerException("Recycler View is null");
        }
        return new VisibleItemFinder(lv);
    }

    public int findFirstVisibleItem() {
        //从最后一个child向前寻找第一个可见项的位置
        int cnt = layoutManager.getChildCount();
        View visibleView = null;
        OrientationHelper v;
        if (layoutManager.canScrollVertically()) {
            v = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            v = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        int start = v.getStartAfterPadding();
        int end = v.getEndAfterPadding();
        // cnt - 1 is below -1 only when cnt is negative, so the step is -1 for any real child
        // count, and with no children the loop ends at once and the method returns -1.
        int directionChildPosition = -1 > cnt - 1 ? 1 : -1;
        // The scan runs from the last child toward the first and stops at the first overlap, so it
        // returns the overlapping child with the highest child index.
        for (int i = cnt - 1; i != -1; i += directionChildPosition) {
            View child = layoutManager.getChildAt(i);
            final int childStart = v.getDecoratedStart(child);
            final int childEnd = v.getDecoratedEnd(child);
            //此处需要判断View是否在可见范围内，若不判断则得到的是列表里View的位置
            if (childStart < end && childEnd > start) {
                visibleView = child;
                break;
            }
        }
        return (visibleView != null) ? recyclerView.getChildAdapterPosition(visibleView) : -1;
    }
}
