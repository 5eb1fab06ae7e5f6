package com.garvolio.oops.common.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tells the rows on screen that their page was resumed (attach) or paused (detach), so rows that
 * run something on their own, such as an auto-scrolling banner, run it only while the page shows.
 */
public final class RecyclerViewHelper {

    /**
     * A view holder that wants to hear the page's resume and pause.
     */
    public interface PageAware {
        void onPageResume();

        void onPagePause();
    }

    private RecyclerViewHelper() {
    }

    public static void attach(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        dispatch(recyclerView, layoutManager, true);
    }

    public static void detach(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        dispatch(recyclerView, layoutManager, false);
    }

    private static void dispatch(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, boolean resume) {
        if (recyclerView == null || layoutManager == null) {
            return;
        }
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            RecyclerView.ViewHolder holder = child == null ? null : recyclerView.getChildViewHolder(child);
            if (holder instanceof PageAware) {
                if (resume) {
                    ((PageAware) holder).onPageResume();
                } else {
                    ((PageAware) holder).onPagePause();
                }
            }
        }
    }
}
