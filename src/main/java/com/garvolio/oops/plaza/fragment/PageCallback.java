/*
 * Handles each further page of hot posts. The page's posts are appended to the fragment's list and
 * the list is redrawn; when the request ends, the load-more row is rearmed on success or reset on
 * failure.
 */
package com.garvolio.oops.plaza.fragment;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.plaza.pojo.NewsSet;

/**
 * A further page of the hot posts: appends it and ends the loading row.
 */
final class PageCallback extends JsonHttpHandler<NewsSet> {
    private final HotPostFragment fragment;

    PageCallback(HotPostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk(NewsSet newsSet) {
        fragment.appendPosts(newsSet);
        HotPostFragment.refreshList(fragment);
    }

    @Override
    public void onProcessFinish(boolean success) {
        // The base handling runs before the load-more row changes.
        super.onProcessFinish(success);
        if (success) {
            fragment.reloadMore();
        } else {
            fragment.resetMore();
        }
    }
}
