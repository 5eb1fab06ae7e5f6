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
     * Captured once, so a later setLayoutManager is not seen.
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
        int cnt = layoutManager.t();
        View visibleView = null;
        OrientationHelper v;
        if (layoutManager.h()) {
            v = OrientationHelper.b(layoutManager);
        } else {
            v = OrientationHelper.a(layoutManager);
        }
        int start = v.c();
        int end = v.d();
        // For any non-negative count the step is -1. The scan runs from cnt-1 down to 0. With no
        // children the loop never runs and -1 is returned.
        int directionChildPosition = -1 > cnt - 1 ? 1 : -1;
        for (int i = cnt - 1; i != -1; i += directionChildPosition) {
            View child = layoutManager.f(i);
            final int childStart = v.a(child);
            final int childEnd = v.b(child);
            //此处需要判断View是否在可见范围内，若不判断则得到的是列表里View的位置
            if (childStart < end && childEnd > start) {
                visibleView = child;
                break;
            }
        }
        return (visibleView != null) ? RecyclerView.c(visibleView) : -1;
    }
}
