/*
 * Handles the crawl data reply for GroupCrawlFragment. It appends one type 0 row per returned url
 * to the fragment's items, hides the loading view, and attaches the adapter on the first load or
 * notifies it on later ones. A server error shows its message in the loading view. Other errors
 * are sent to the fragment through getExceptionHandlerImpl.
 */
package com.garvolio.oops.group.fragment.manager;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.group.pojo.GroupCrawl;
import com.garvolio.oops.group.pojo.GroupCrawlUrl;

/**
 * The crawl/get reply of the photo-crawl page: one row per bound source after the two fixed rows
 * that loadCrawlData put first.
 */
final class CrawlDataCallback extends JsonHttpHandler<GroupCrawl> {

    private final GroupCrawlFragment fragment;

    CrawlDataCallback(GroupCrawlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk(GroupCrawl data) {
        // Rows are appended without clearing, so whatever the list held when the request started
        // stays in front of them.
        if (data.getCrawl_urls() != null) {
            for (GroupCrawlUrl url : data.getCrawl_urls()) {
                fragment.items.add(new TypedItem(0, url));
            }
        }
        fragment.loadingView.hideAll();
        if (fragment.recyclerView.getAdapter() == null) {
            fragment.adapter.setItems(fragment.items);
            fragment.recyclerView.setAdapter(fragment.adapter);
        } else {
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailedByServerResponse(int errorCode, String errorMsg, GroupCrawl resp) {
        // The base handling runs first, and then the server's message replaces the list.
        super.onFailedByServerResponse(errorCode, errorMsg, resp);
        fragment.loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, errorMsg, null);
    }

    @Override
    protected ExceptionUiHost getExceptionHandlerImpl() {
        return fragment;
    }
}
