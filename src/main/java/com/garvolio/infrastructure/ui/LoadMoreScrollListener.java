/*
 * Abstract scroll listener that asks for another page when a downward scroll brings the first
 * visible item within visibleThreshold of the end. Subclasses supply the loading state and the
 * loading actions, and can override isEnabled to switch paging off.
 */
package com.garvolio.infrastructure.ui;

import android.support.v7.widget.RecyclerView;

import com.garvolio.infrastructure.ui.list.VisibleItemFinder;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = LoadMoreScrollListener.class.getSimpleName();

    protected int firstVisibleItem;
    protected int totalItemCount;

    private int                visibleThreshold = 1;
    private VisibleItemFinder layoutHelper;

    public LoadMoreScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }


    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Ignores upward scrolls, horizontal-only scrolls and any scroll while a load is running.
        if (isEnabled() && dy > 0 && !isLoading()) {
            totalItemCount = recyclerView.getAdapter().getItemCount();
            layoutHelper = VisibleItemFinder.of(recyclerView);
            firstVisibleItem = layoutHelper.findFirstVisibleItem();

            // With 20 items and a threshold of 1, this fires once the first visible item is index
            // 19.
            if (firstVisibleItem >= totalItemCount - visibleThreshold) {
                loadNextPage();
                // The calls run in this order: loadNextPage, an insert notice at the current end,
                // then onLoadMore with the item count as its argument.
                recyclerView.getAdapter().notifyItemInserted(totalItemCount);
                onLoadMore(totalItemCount);
            }
        }
    }


    public boolean isEnabled() {
        return true;
    }


    public abstract void onLoadMore(int page);


    public abstract boolean isLoading();


    public abstract void loadNextPage();
}
