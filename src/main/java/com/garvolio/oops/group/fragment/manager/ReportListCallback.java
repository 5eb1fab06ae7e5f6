/*
 * Handles the first page of reported posts for GroupPostReportFragment. It clears the shared items
 * and converts the reply's children with PostReportAdapter.appendPosts, showing "暂无举报" when none
 * came back. It attaches or refreshes the adapter and starts paging when rest_count is above zero.
 * Errors go to the fragment via getExceptionHandlerImpl.
 */
package com.garvolio.oops.group.fragment.manager;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.group.pojo.GroupPostList;

/**
 * The first page of reported posts: fills the list, or shows the empty view, and turns on paging
 * while more remain.
 */
final class ReportListCallback extends JsonHttpHandler<GroupPostList> {

    private final GroupPostReportFragment fragment;

    ReportListCallback(GroupPostReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk(GroupPostList data) {
        // Clearing first makes a refresh replace the old pages.
        fragment.items.clear();
        PostReportAdapter.appendPosts(fragment.getActivity(), fragment.items, data.children);
        if (fragment.items.isEmpty()) {
            fragment.getLoadingView().showError(LoadingAndNoneView.ErrorType.NO_DATA, "暂无举报", null);
            return;
        }
        fragment.getLoadingView().hideAll();
        if (fragment.recyclerView.getAdapter() == null) {
            fragment.adapter.setItems(fragment.items);
            fragment.recyclerView.setAdapter(fragment.adapter);
        } else {
            fragment.adapter.notifyDataSetChanged();
        }
        // Paging depends on the server's remaining count, not on the size of this page, so
        // rest_count 0 ends it even after a full page.
        if (data.rest_count > 0) {
            fragment.loadMore();
        }
    }

    @Override
    protected ExceptionUiHost getExceptionHandlerImpl() {
        return fragment;
    }
}
