/*
 * Calls loadNextPage and onLoadMore when a downward scroll brings the list near its end. A load is
 * armed only after the adapter's count has grown past previousTotal during a downward scroll. It
 * fires once the position from findFirstVisibleItem comes within visibleThreshold of the end.
 */
package com.garvolio.infrastructure.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.list.VisibleItemFinder;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessScrollListener.class.getSimpleName();

    /**
     * The count seen when the last load was armed or fired; the adapter must exceed it to arm the
     * next load.
     */
    private int previousTotal = 0;
    private volatile boolean loading = true;
    private int visibleThreshold = 1;
    private int currentPage = 0;
    protected int lastVisibleItem;
    protected int totalItemCount;

    VisibleItemFinder positionHelper;

    public EndlessScrollListener() {
        visibleThreshold = 1;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        LogHub.disableTrees();
        super.onScrolled(recyclerView, dx, dy);
        totalItemCount = recyclerView.getAdapter().getItemCount();

        positionHelper = VisibleItemFinder.of(recyclerView);
        lastVisibleItem = positionHelper.findFirstVisibleItem();

        LogHub.uprootAll();

        if (loading && (totalItemCount > previousTotal) && dy > 0) {
            loading = false;
            previousTotal = totalItemCount;

            LogHub.uprootAll();
        }

        // Example: with 20 items and a threshold of 1, firing needs position 19 or more;
        // previousTotal then becomes 21, so the next load needs at least 22 items.
        if (!loading && lastVisibleItem >= totalItemCount - visibleThreshold) {

            LogHub.uprootAll();
            currentPage++;
            LogHub.uprootAll();

            loadNextPage();

            // Grid managers get a full refresh; others are told of one item inserted at the old
            // end position.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                recyclerView.getAdapter().notifyItemInserted(totalItemCount);
            }

            previousTotal = totalItemCount + 1;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    public abstract void loadNextPage();

    public abstract void onLoadMore(int current_page, int totalItemCount);
}
