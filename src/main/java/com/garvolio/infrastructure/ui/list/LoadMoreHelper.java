/*
 * Adds paging to a RecyclerView. attach installs a LoadMoreScrollListener whose loadNextPage marks
 * loading and appends a placeholder item labelled with a loading or network-error message, and
 * whose onLoadMore records the item count and passes currentPage to the callback. The caller then
 * calls onLoadSuccess or onLoadFailure. After 100 ms, either one clears loading, removes the item
 * at the recorded position and restores the grid span lookup, and only onLoadSuccess advances the
 * page. items and adapter belong to the caller's list, so the helper changes the caller's data
 * directly.
 */
package com.garvolio.infrastructure.ui.list;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.NetworkUtil;
import com.garvolio.infrastructure.ui.LoadMoreScrollListener;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;

import java.util.List;

/**
 * 列表加载更多帮助类
 */
public final class LoadMoreHelper {
    /**
     * Set by onLoadMore and later used as the index to remove; 0 means nothing is removed.
     */
    private int lastPosition;
    /**
     * Starts at startPage (1), is reset on each attach, and increases only in onLoadSuccess.
     */
    private int currentPage;
    /**
     * Saved when the placeholder lookup is installed and restored when a load finishes.
     */
    private GridLayoutManager.SpanSizeLookup originalSpanLookup;
    private boolean enabled = true;
    private int startPage = 1;
    /**
     * Set in loadNextPage and cleared by the delayed runnables; isLoading reports it to the scroll
     * listener.
     */
    private volatile boolean loading;
    private RecyclerView recyclerView;
    private LoadMoreCallback callback;
    List<TypedItem> items;
    BaseListAdapter adapter;
    private LoadCondition loadCondition;

    private LoadMoreHelper(RecyclerView listView, LoadMoreCallback callback,
                           List<TypedItem> items, BaseListAdapter adapter) {
        this.recyclerView = listView;
        this.callback = callback;
        this.items = items;
        this.adapter = adapter;
        this.currentPage = startPage;
    }

    /**
     * 设置是否开启加载更多的条件
     *
     * @param loadCondition 回调
     */
    public void setLoadCondition(LoadCondition loadCondition) {
        this.loadCondition = loadCondition;
    }

    public static LoadMoreHelper create(RecyclerView listView, LoadMoreCallback callback,
                                        List<TypedItem> items, BaseListAdapter adapter) {
        // Only a null RecyclerView is rejected; callback, items and adapter may be null and are
        // checked where they are used.
        if (listView == null) {
            throw new IllegalAccessError("can't create a loadMoreHelper by null target!");
        }
        return new LoadMoreHelper(listView, callback, items, adapter);
    }

    public void attach() {
        // Removes every scroll listener on the RecyclerView, including ones added elsewhere, so
        // repeated attach calls do not stack listeners. When disabled, attach only clears them.
        recyclerView.clearOnScrollListeners();
        if (enabled) {
            currentPage = startPage;
            // The span count passed to the listener is 1 unless the layout manager is a grid or
            // staggered grid.
            int num_columns = 1;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                num_columns = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            } else if (lm instanceof StaggeredGridLayoutManager) {
                num_columns = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
                        .getSpanCount();
            }
            final int finNum_Columns = num_columns;
            LoadMoreScrollListener _loadMoreListener =
                    new LoadMoreScrollListener(
                            num_columns) {
                        @Override
                        public boolean isEnabled() {
                            // A LoadCondition, when set, replaces the listener's default enabled
                            // check entirely.
                            return loadCondition == null
                                    ? super.isEnabled()
                                    : loadCondition.canLoadMore();
                        }

                        @Override
                        public boolean isLoading() {
                            return loading;
                        }

                        @Override
                        public void loadNextPage() {
                            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                                GridLayoutManager lay =
                                        (GridLayoutManager) recyclerView.getLayoutManager();
                                originalSpanLookup = lay.getSpanSizeLookup();
                                lay.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        // 加载项占满整行
                                        if (position == totalItemCount) {
                                            return finNum_Columns;
                                        }
                                        return 1;
                                    }
                                });
                            }
                            // Without both a callback and items, no placeholder is added and
                            // loading stays false.
                            if (callback != null && items != null) {
                                loading = true;
                                String lable = "正在加载，请稍候…";
                                if (!NetworkUtil.isNetworkAvailable(
                                        AppRuntime.getContext())) {
                                    lable = "当前网络异常,请检查网络";
                                }
                                items.add(new TypedItem(Integer.MAX_VALUE, lable));
                            }
                        }

                        @Override
                        public void onLoadMore(int totalItemCount) {
                            lastPosition = totalItemCount;
                            if (callback != null) {
                                callback.onPageRequested(currentPage, totalItemCount);
                            }
                        }
                    };
            recyclerView.addOnScrollListener(_loadMoreListener);
        }
    }

    /**
     * 延迟移除底部的加载项,数据已经加载完成。
     */
    public void onLoadSuccess() {
        // Both completion paths wait 100 ms before touching the list.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (callback != null && adapter != null && items != null &&
                        lastPosition < items.size() && lastPosition != 0) {
                    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        GridLayoutManager lay =
                                (GridLayoutManager) recyclerView.getLayoutManager();
                        lay.setSpanSizeLookup(originalSpanLookup);
                    }
                    items.remove(lastPosition);
                    adapter.notifyItemRemoved(lastPosition);
                }
                // The page advances even when the guard skipped the removal.
                currentPage++;
            }
        }, 100);
    }

    /**
     * Same cleanup as onLoadSuccess but currentPage is unchanged, so the next trigger requests the
     * same page again.
     */
    public void onLoadFailure() {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (callback != null && adapter != null && items != null &&
                        lastPosition < items.size() && lastPosition != 0) {
                    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        GridLayoutManager lay =
                                (GridLayoutManager) recyclerView.getLayoutManager();
                        lay.setSpanSizeLookup(originalSpanLookup);
                    }
                    items.remove(lastPosition);
                    adapter.notifyItemRemoved(lastPosition);
                }
            }
        }, 100);
    }

    /**
     * 是否开启加载更多
     *
     * @param enable 默认是true
     */
    public void setEnabled(boolean enable) {
        // Read only by attach, so a change takes effect on the next attach call.
        enabled = enable;
    }
}
