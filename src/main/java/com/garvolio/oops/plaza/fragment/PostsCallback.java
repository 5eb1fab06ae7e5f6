/*
 * Handles the first hot-post page. A failed or empty reply counts as no result; a good one
 * replaces the list and starts paging. Errors are shown through the fragment, and its retry
 * reloads from the start.
 */
package com.garvolio.oops.plaza.fragment;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.plaza.pojo.NewsSet;

/**
 * First page of the hot posts: replaces the list and starts paging.
 */
final class PostsCallback extends JsonHttpHandler<NewsSet> {
    private final HotPostFragment fragment;

    PostsCallback(HotPostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isNullResult(NewsSet newsSet) {
        // A reply with dm_error 0 but an empty node_page is treated as no result, the same as a
        // reply with an error code.
        return newsSet == null || newsSet.dm_error != 0 || newsSet.node_page == null
                || newsSet.node_page.size() <= 0;
    }

    @Override
    public void onOk(NewsSet newsSet) {
        // Cleared first so the refreshed list holds only this page, not posts from a previous
        // load.
        fragment.items.clear();
        fragment.appendPosts(newsSet);
        HotPostFragment.refreshList(fragment);
        fragment.loadMore();
    }

    @Override
    protected ExceptionUiHost getExceptionHandlerImpl() {
        return fragment;
    }

    @Override
    public void clickForRefresh() {
        fragment.loadData();
    }
}
