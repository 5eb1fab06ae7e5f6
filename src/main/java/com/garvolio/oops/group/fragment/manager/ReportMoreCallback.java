/*
 * Handles later pages of reported posts. It appends two rows per post after the current ones,
 * notifies just that range, and lets the fragment arm the next load. It resets the load-more state
 * whenever the request fails.
 */
package com.garvolio.oops.group.fragment.manager;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.oops.group.pojo.GroupPostList;

/**
 * A further page of reported posts: appends it and ends the page load.
 */
final class ReportMoreCallback extends JsonHttpHandler<GroupPostList> {

    private final GroupPostReportFragment fragment;

    ReportMoreCallback(GroupPostReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk(GroupPostList data) {
        // With 40 rows held and 5 new posts, 10 rows are announced as inserted at position 40.
        int start = fragment.items.size();
        PostReportAdapter.appendPosts(fragment.getActivity(), fragment.items, data.children);
        fragment.adapter.notifyItemRangeInserted(start, fragment.items.size() - start);
        fragment.reloadMore();
    }

    @Override
    public void onProcessFinish(boolean isSuccessful) {
        super.onProcessFinish(isSuccessful);
        if (!isSuccessful) {
            fragment.resetMore();
        }
    }
}
